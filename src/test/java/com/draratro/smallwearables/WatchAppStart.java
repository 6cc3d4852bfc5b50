/*
 * Launches the watch activity under Robolectric with native graphics and the watch qualifier,
 * prints each row title of its list, and writes the decor view to an image through the phone-side
 * helper; the list is read only after the main looper is idled.
 */
package com.draratro.smallwearables;

import android.support.wearable.view.WearableListView;
import android.widget.TextView;

import com.draratro.smallwearables.wear.activities.SmallWearablesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the watch app in Robolectric, prints the tools its list shows and saves a screenshot.
 * Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "watch")
public class WatchAppStart {

    @Test
    public void start() throws Exception {
        SmallWearablesActivity activity = Robolectric.buildActivity(SmallWearablesActivity.class).setup().get();
        // Runs work posted during setup so the adapter is filled before it is read.
        ShadowLooper.idleMainLooper();
        WearableListView list = (WearableListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds each position into a fresh holder of view type 0 instead of reading laid-out
            // children, so rows off screen are printed too.
            WearableListView.ViewHolder row = (WearableListView.ViewHolder) list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().onBindViewHolder(row, i);
            System.out.println("Tool: " + ((TextView) row.itemView.findViewById(R.id.titleTextView)).getText());
        }
        PhoneAppStart.saveScreenshot(activity.getWindow().getDecorView(), "watch_small_wearables_activity.png");
    }
}
