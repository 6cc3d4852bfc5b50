/*
 * Gets the default display's size in pixels from the window manager, filling a new Point that the
 * caller gets back to use as it likes.
 */
package com.draratro.smallwearables.common.android;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class Device
{
    /**
     * Gets the size of the device's display in pixels.
     */
    public static Point getDisplaySize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
