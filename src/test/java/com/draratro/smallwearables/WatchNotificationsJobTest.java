/*
 * Drives the phone's settings pages and a fake peer connection to check which notifications appear
 * on the watch side. Helpers open a drawer page, pick a spinner item, flip the connection, and
 * read the notification manager or the "preferences" file. The helpers that change state idle the
 * main looper afterwards, so listeners and posted callbacks have run before the test asserts. The
 * spinner property is set before every test and cleared after it.
 */
package com.draratro.smallwearables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.draratro.smallwearables.mobile.activities.MainActivity;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The watch's notifications set from the phone: phone disconnected, and phone battery low.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchNotificationsJobTest {

    /**
     * Ids the notifications are looked up by; they must equal the ids the app posts with, or
     * getNotification returns null.
     */
    static final int PHONE_DISCONNECTED_ID = 3453;
    static final int BATTERY_LOW_ID = 45635;

    // As on a device, a spinner reports a selection once, after layout (not also at once).
    @Before
    public void reportSpinnerSelectionsOnce() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void restoreSpinnerSelections() {
        // Cleared so the setting does not carry over to other tests in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Position 3 opens the pager settings page and 2 the Android settings page.
     */
    static MainActivity openPhonePage(int drawerPosition) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, drawerPosition, drawerPosition);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Spinner select(MainActivity activity, int spinnerId, int position) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
        return spinner;
    }

    static void setPeer(boolean connected) {
        Wearable.setPeerConnected(RuntimeEnvironment.getApplication(), connected);
        ShadowLooper.idleMainLooper();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the app's own "preferences" file; a missing key counts as false.
     */
    static boolean stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Test
    public void notifyOnPhoneDisconnectIsSentToTheWatchWhichNotifiesUntilReconnectedAndAFailedSendReverts() {
        MainActivity phone = openPhonePage(3);
        // With no watch connected, choosing on (position 0) cannot reach the watch, so the spinner
        // is expected back at position 1, with nothing stored and no notification.
        setPeer(false);
        Spinner spinner = select(phone, R.id.notifyOnPhoneDisconnectSpinner, 0);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertFalse(stored("PagerNotifyOnPhoneDisconnect"));
        assertNull(notifications().getNotification(PHONE_DISCONNECTED_ID));

        // Once connected the same choice succeeds, and a later disconnect posts the notification
        // with the disconnected title.
        setPeer(true);
        select(phone, R.id.notifyOnPhoneDisconnectSpinner, 0);
        setPeer(false);
        Notification notification = notifications().getNotification(PHONE_DISCONNECTED_ID);
        assertEquals(phone.getString(R.string.pager_phone_disconnected_title), shadowOf(notification).getContentTitle().toString());

        // Reconnecting removes it again.
        setPeer(true);
        assertNull(notifications().getNotification(PHONE_DISCONNECTED_ID));
    }

    @Test
    public void batteryLowReachesTheWatchOnlyWithThePhoneSettingOn() {
        Application application = RuntimeEnvironment.getApplication();
        // Before the setting is turned on, a low-battery broadcast must post nothing at all.
        application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().size());

        MainActivity phone = openPhonePage(2);
        // Position 0 turns low-battery notices on, after which the same broadcast posts the
        // battery notification.
        select(phone, R.id.notifyOnLowBatterySpinner, 0);
        application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        ShadowLooper.idleMainLooper();
        Notification notification = notifications().getNotification(BATTERY_LOW_ID);
        assertEquals(phone.getString(R.string.android_settings_battery_low_notification_title), shadowOf(notification).getContentTitle().toString());
    }
}
