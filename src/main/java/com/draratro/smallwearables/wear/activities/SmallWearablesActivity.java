/*
 * Launcher screen that lists six tools in a wearable list, and onCreate turns communications off
 * for it. The adapter builds a fixed list of title, icon and activity-class entries and tags each
 * bound row with its activity class. A tap reads that tag back and starts the activity. A one-shot
 * timer then finishes this launcher on the UI thread after a short delay.
 */
package com.draratro.smallwearables.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.smallwearables.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmallWearablesActivity extends WearActivity implements WearableListView.ClickListener
{
    /**
     * Delay in milliseconds between starting the chosen activity and finishing this launcher;
     * Timer.schedule takes it in milliseconds.
     */
    public static int FINISH_ACTIVITY_DELAY = 1000;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_based);

        final WearableListView listView = (WearableListView)findViewById(R.id.listView);
        listView.setGreedyTouchMode(true);
        listView.setClickListener(this);
        listView.setAdapter(new AppListAdapter());

        disableCommunications();
    }

    /**
     * Required by ClickListener; a tap on the empty region above the first item does nothing here.
     */
    @Override
    public void onTopEmptyRegionClick()
    {
    }

    @Override
    public void onClick(final WearableListView.ViewHolder viewHolder)
    {
        // The tag is the Class set in onBindViewHolder for this row's position, so it always
        // matches what the row shows.
        final Class activityClass = (Class)viewHolder.itemView.getTag();

        final Intent intent = new Intent(this, activityClass);
        startActivity(intent);

        // Each tap creates its own Timer, which runs on its own background thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer has done its one task, so its thread ends.
                timer.cancel();
                // run() executes on the timer's thread, so finish() is posted to the UI handler
                // instead of being called directly.
                getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                });
            }
        }, FINISH_ACTIVITY_DELAY);
    }

    /**
     * One launcher entry: string and drawable resource ids for the row, plus the activity class
     * that a tap starts.
     */
    protected class App
    {
        private int titleResource;
        private int iconResource;
        private Class activityClass;

        public App(final int titleResource, final int iconResource, final Class activityClass)
        {
            this.titleResource = titleResource;
            this.iconResource = iconResource;
            this.activityClass = activityClass;
        }

        public int getTitleResource()
        {
            return titleResource;
        }

        public int getIconResource()
        {
            return iconResource;
        }

        public Class getActivityClass()
        {
            return activityClass;
        }
    }

    /**
     * Serves the list from a fixed set of entries built once in its constructor.
     */
    private class AppListAdapter extends WearableListView.Adapter
    {
        private final LayoutInflater inflater;
        private List<App> apps;

        private AppListAdapter()
        {
            inflater = LayoutInflater.from(SmallWearablesActivity.this);

            // Insertion order is display order: the first entry added is position 0.
            apps = new ArrayList<App>();
            apps.add(new App(R.string.app_title_android_settings, R.drawable.ic_android_settings, com.draratro.smallwearables.wear.activities.hidden.AndroidSettingsActivity.class));
            apps.add(new App(R.string.app_title_phone_pager, R.drawable.ic_phone_pager, com.draratro.smallwearables.wear.activities.hidden.PhonePagerActivity.class));
            apps.add(new App(R.string.app_title_photos, R.drawable.ic_photos, com.draratro.smallwearables.wear.activities.hidden.PhotosActivity.class));
            apps.add(new App(R.string.app_title_tasker, R.drawable.ic_tasker, com.draratro.smallwearables.wear.activities.hidden.TaskerActivity.class));
            apps.add(new App(R.string.app_title_tip_calculator, R.drawable.ic_tip_calculator, com.draratro.smallwearables.wear.activities.hidden.TipCalculatorActivity.class));
            apps.add(new App(R.string.app_title_twitter, R.drawable.ic_twitter, com.draratro.smallwearables.wear.activities.hidden.TwitterActivity.class));
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            return new WearableListView.ViewHolder(inflater.inflate(R.layout.layout_app_list_item, null));
        }

        @Override
        public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position)
        {
            final ImageView imageView = (ImageView)holder.itemView.findViewById(R.id.imageView);
            final TextView titleTextView = (TextView)holder.itemView.findViewById(R.id.titleTextView);

            final App app = apps.get(position);
            // Set on every bind because rows are recycled; onClick reads this tag to know which
            // activity to start.
            holder.itemView.setTag(app.getActivityClass());
            imageView.setImageResource(app.getIconResource());
            titleTextView.setText(app.getTitleResource());
        }

        @Override
        public int getItemCount()
        {
            return apps.size();
        }
    }
}
