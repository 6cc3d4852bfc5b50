/*
 * Lets the phone list and toggle this watch app's activities by enabling or disabling their
 * components through PackageManager. A message on the Apps path makes it reply with a map from
 * each app's title string to whether its activity is enabled. A message whose path starts with the
 * enable or disable prefix and ends with an app title flips that one activity's component state.
 * Titles come from string resources, so the same resource text links message paths, map keys and
 * activity classes.
 */
package com.draratro.smallwearables.wear.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.AppManagerAppListDto;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.wear.activities.AndroidSettingsActivity;
import com.draratro.smallwearables.wear.activities.PhonePagerActivity;
import com.draratro.smallwearables.wear.activities.PhotosActivity;
import com.draratro.smallwearables.wear.activities.SmallWearablesActivity;
import com.draratro.smallwearables.wear.activities.TaskerActivity;
import com.draratro.smallwearables.wear.activities.TipCalculatorActivity;
import com.draratro.smallwearables.wear.activities.TwitterActivity;

import java.util.HashMap;
import java.util.Map;

public class AppManagerService extends WearService {

    @Override
    public String getPath() {
        return Constants.MessagePaths.AppManager.Base;
    }

    @Override
    public void handleMessage(MessageContext messageContext) {
        String path = messageContext.getPath();
        Context context = messageContext.getServiceContext();

        // changingState stays false for the Apps path and for unrecognised paths, so those never
        // reach the component update below.
        boolean changingState = false;
        boolean enabling = false;
        Class activityClass = null;

        if (Constants.MessagePaths.AppManager.Apps.equals(path)) {
            sendAppList(messageContext);
        } else if (path.startsWith(Constants.MessagePaths.AppManager.EnableApp)) {
            changingState = true;
            enabling = true;
        } else if (path.startsWith(Constants.MessagePaths.AppManager.DisableApp)) {
            changingState = true;
            enabling = false;
        }

        if (changingState) {

            // These checks are separate ifs, not else-ifs, so if one title is a suffix of another
            // that matches the path, the last matching check decides the class.
            if (path.endsWith(context.getString(R.string.app_title_small_wearables)))
                activityClass = SmallWearablesActivity.class;
            if (path.endsWith(context.getString(R.string.app_title_android_settings)))
                activityClass = AndroidSettingsActivity.class;
            if (path.endsWith(context.getString(R.string.app_title_phone_pager)))
                activityClass = PhonePagerActivity.class;
            if (path.endsWith(context.getString(R.string.app_title_photos)))
                activityClass = PhotosActivity.class;
            if (path.endsWith(context.getString(R.string.app_title_tasker)))
                activityClass = TaskerActivity.class;
            if (path.endsWith(context.getString(R.string.app_title_tip_calculator)))
                activityClass = TipCalculatorActivity.class;
            if (path.endsWith(context.getString(R.string.app_title_twitter)))
                activityClass = TwitterActivity.class;

            // A path with the enable or disable prefix but no known title throws instead of being
            // ignored.
            if (activityClass == null) throw new RuntimeException("Invalid app found to enable/disable.");

            PackageManager packageManager = context.getPackageManager();
            // DONT_KILL_APP keeps the running app process alive while the component state changes.
            packageManager.setComponentEnabledSetting(
                    new ComponentName(context, activityClass),
                    enabling ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Reads the current state of each of the seven activities and sends the map back on the Apps
     * path.
     */
    private void sendAppList(MessageContext messageContext) {
        Map<String, Boolean> apps = new HashMap<String, Boolean>();
        Context context = messageContext.getServiceContext();
        PackageManager packageManager = messageContext.getServiceContext().getPackageManager();

        int smallWearablesState = packageManager.getComponentEnabledSetting(new ComponentName(context, SmallWearablesActivity.class));
        // getComponentEnabledSetting reports DEFAULT for a component never changed at runtime.
        // This entry counts DEFAULT as false, as well as DISABLED, so it reads as enabled only
        // after an explicit enable.
        apps.put(context.getString(R.string.app_title_small_wearables), smallWearablesState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && smallWearablesState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);

        int androidSettingsState = packageManager.getComponentEnabledSetting(new ComponentName(context, AndroidSettingsActivity.class));
        // The remaining entries count anything but DISABLED as enabled, so an untouched activity
        // reads as true.
        apps.put(context.getString(R.string.app_title_android_settings), androidSettingsState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        int phonePagerState = packageManager.getComponentEnabledSetting(new ComponentName(context, PhonePagerActivity.class));
        apps.put(context.getString(R.string.app_title_phone_pager), phonePagerState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        int photosState = packageManager.getComponentEnabledSetting(new ComponentName(context, PhotosActivity.class));
        apps.put(context.getString(R.string.app_title_photos), photosState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        int taskerState = packageManager.getComponentEnabledSetting(new ComponentName(context, TaskerActivity.class));
        apps.put(context.getString(R.string.app_title_tasker), taskerState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        int tipCalculatorState = packageManager.getComponentEnabledSetting(new ComponentName(context, TipCalculatorActivity.class));
        apps.put(context.getString(R.string.app_title_tip_calculator), tipCalculatorState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        int twitterState = packageManager.getComponentEnabledSetting(new ComponentName(context, TwitterActivity.class));
        apps.put(context.getString(R.string.app_title_twitter), twitterState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        AppManagerAppListDto appListDto = new AppManagerAppListDto(apps);

        // The reply reuses the Apps path that the request arrived on.
        sendMessage(messageContext, Constants.MessagePaths.AppManager.Apps, appListDto);
    }
}
