/*
 * Starts MainActivity in Robolectric with native graphics and prints its title and each drawer
 * row's text to standard output. It then draws the window's decor view into a bitmap and writes it
 * as a PNG under target/screenshots in the working directory.
 */
package com.draratro.smallwearables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.smallwearables.mobile.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the phone app in Robolectric, prints what its first screen shows and saves a screenshot.
 * Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Asks the adapter for each row with no view to reuse; the cast holds only while every
            // row is a single TextView.
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("Drawer: " + ((TextView) row).getText());
        }
        saveScreenshot(activity.getWindow().getDecorView(), "phone_main_activity.png");
    }

    static void saveScreenshot(View view, String name) throws Exception {
        // The bitmap takes the laid-out view's size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("user.dir"), "target/screenshots/" + name);
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            // Closed in finally, so a failed compress still releases the file.
            stream.close();
        }
        System.out.println("Screenshot: " + out);
    }
}
