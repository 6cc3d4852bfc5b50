/*
 * Drives the phone's MainActivity in Robolectric to the drawer's second entry and checks the App
 * Manager page. With a watch reachable, each switch shows the watch app's state, and clicking one
 * sets the watch activity's component to disabled and then back to enabled. With no peer
 * connected, an error dialog appears and the switches stay disabled. After each action the main
 * looper is idled, so the replies are handled before the checks.
 */
package com.draratro.smallwearables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.Switch;

import com.draratro.smallwearables.mobile.activities.MainActivity;
import com.draratro.smallwearables.wear.activities.PhotosActivity;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * App Manager: the phone's page shows and switches the watch's apps, asking the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerJobTest {

    static MainActivity openAppManager() {
        // setup runs create, start and resume, so the drawer exists before it is clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Runs the work the drawer click queued, so the page is in place before the caller looks
        // for its switches.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Switch appSwitch(MainActivity activity, int titleId) {
        // Each switch is found by its tag, which must equal the app's title text.
        return (Switch) activity.findViewById(R.id.content_frame).findViewWithTag(activity.getString(titleId));
    }

    @Test
    public void phoneShowsTheWatchAppsAndItsSwitchesDisableAndEnableThem() {
        MainActivity phone = openAppManager();
        Switch photos = appSwitch(phone, R.string.app_title_photos);
        Switch launcher = appSwitch(phone, R.string.app_title_small_wearables);
        // As the watch reports them, Photos starts enabled and checked, and the launcher entry is
        // enabled but unchecked.
        assertTrue(photos.isEnabled());
        assertTrue(photos.isChecked());
        assertTrue(launcher.isEnabled());
        assertFalse(launcher.isChecked());

        PackageManager packageManager = phone.getPackageManager();
        ComponentName photosComponent = new ComponentName(phone, PhotosActivity.class);
        photos.performClick();
        ShadowLooper.idleMainLooper();
        // The watch activity's component state is read from this package manager, where the
        // switch's effect shows in this test.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(photosComponent));
        photos.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(photosComponent));
        // No dialog means no request failed on the way.
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void withNoWatchConnectedTheErrorShowsAndTheSwitchesStayDisabled() {
        // Set before the page opens, so the first request for the app list already finds no watch.
        Wearable.setPeerConnected(RuntimeEnvironment.getApplication(), false);
        MainActivity phone = openAppManager();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(phone.getString(R.string.app_manager_get_apps_error), shadowOf(dialog).getMessage().toString());
        assertFalse(appSwitch(phone, R.string.app_title_photos).isEnabled());
        assertFalse(appSwitch(phone, R.string.app_title_twitter).isEnabled());
    }
}
