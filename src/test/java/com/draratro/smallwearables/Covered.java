package com.draratro.smallwearables;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A screen covered by the activity it started for a result, with the lifecycle Android gives the
 * screen beneath: paused, and stopped too unless the activity on top has a translucent theme;
 * when that activity finishes, restarted and started if it was stopped, handed the result and
 * resumed, all in one step.
 */
public final class Covered {
    private final ActivityController<? extends Activity> screen;
    private final Intent request;
    private final boolean stopped;

    private Covered(ActivityController<? extends Activity> screen, Intent request, boolean stopped) {
        this.screen = screen;
        this.request = request;
        this.stopped = stopped;
    }

    /** Takes the activity the screen last started for a result and covers the screen with it. */
    public static Covered by(ActivityController<? extends Activity> screen) throws Exception {
        Intent request = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        screen.pause();
        ShadowLooper.idleMainLooper();
        boolean stopped = !isTranslucent(screen.get(), request);
        if (stopped) {
            screen.stop();
            ShadowLooper.idleMainLooper();
        }
        return new Covered(screen, request, stopped);
    }

    /** The intent of the activity on top. */
    public Intent request() {
        return request;
    }

    /** The activity on top finishes with this result and the screen comes back. */
    public void finish(int resultCode, Intent data) {
        if (stopped) {
            // Android's performRestart(true): onRestart, then onStart.
            screen.restart();
        }
        shadowOf(screen.get()).receiveResult(request, resultCode, data);
        screen.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Reads the theme the manifest gives the activity; one not in the app (the speech recogniser) is opaque. */
    private static boolean isTranslucent(Activity screen, Intent request) throws Exception {
        if (request.getComponent() == null) {
            return false;
        }
        ActivityInfo info = screen.getPackageManager().getActivityInfo(request.getComponent(), 0);
        Resources.Theme theme = screen.getResources().newTheme();
        theme.applyStyle(info.getThemeResource(), true);
        TypedArray attributes = theme.obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
        boolean translucent = attributes.getBoolean(0, false);
        attributes.recycle();
        return translucent;
    }
}
