package com.draratro.smallwearables;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A finger on the screen: presses and releases at the middle of a view, through the view tree.
 */
public class Touch {

    /** Taps the view, dispatching the touch to the view itself. */
    public static void tap(View view) {
        press(view, view, false);
    }

    /**
     * Presses the middle of target, dispatching through root (an ancestor), as the window would.
     * A long press holds the finger down for a second before it lets go.
     */
    public static void press(View root, View target, boolean longPress) {
        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        float x = targetLocation[0] + target.getWidth() / 2f - rootLocation[0];
        float y = targetLocation[1] + target.getHeight() / 2f - rootLocation[1];
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
