/*
 * Stand-in for the Wear UI support library: ImageReference. Names an image to show behind a page
 * of a GridViewPager; here only a drawable resource (forDrawable), loaded on demand.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageReference {

    private final int drawableResId;

    private ImageReference(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public static ImageReference forDrawable(int resId) {
        return new ImageReference(resId);
    }

    /** Loads the image, or null if the resource id is 0. */
    public Drawable loadDrawable(Context context) {
        return drawableResId != 0 ? context.getResources().getDrawable(drawableResId, context.getTheme()) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageReference && ((ImageReference) other).drawableResId == drawableResId;
    }

    @Override
    public int hashCode() {
        return drawableResId;
    }
}
