/*
 * Stand-in for the Wear UI support library: its R class, written by hand. The attributes are
 * declared in stubs/res/values/attrs_wearable.xml and compiled by aapt into the app's own R, so
 * the arrays here are the app's arrays (the attribute ids are only known after aapt has run).
 */
package android.support.wearable;

public final class R {

    private R() {
    }

    public static final class styleable {

        private styleable() {
        }

        /** Attributes of CircledImageView: android:src, circle_color */
        public static final int[] CircledImageView =
                com.draratro.smallwearables.R.styleable.CircledImageView;
        public static final int CircledImageView_android_src =
                com.draratro.smallwearables.R.styleable.CircledImageView_android_src;
        public static final int CircledImageView_circle_color =
                com.draratro.smallwearables.R.styleable.CircledImageView_circle_color;

        /** Attributes of DelayedConfirmationView; index 0 is the update interval (ms). */
        public static final int[] DelayedConfirmationView =
                com.draratro.smallwearables.R.styleable.DelayedConfirmationView;
        public static final int DelayedConfirmationView_update_interval =
                com.draratro.smallwearables.R.styleable.DelayedConfirmationView_update_interval;
    }
}
