/*
 * Watch-side listener that supplies the app manager, settings and battery-low message services and
 * watches the phone's connection. When the phone disconnects, it posts a vibrating notification if
 * the pager preference asks for one; when a phone connects, it cancels that same notification by
 * ID. Both callbacks catch and log any exception, so a failure there never propagates out of the
 * listener.
 */
package com.draratro.smallwearables.wear.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.wearable.Node;
import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.services.WearService;

import java.util.ArrayList;
import java.util.List;

public class WearableListenerService extends com.draratro.smallwearables.common.services.WearableListenerService {

    private static final int PHONE_DISCONNECTED_NOTIFICATION_ID = 3453;
    private static final long[] VIBRATE_PATTERN = {0, 700, 300, 700};

    @Override
    protected List<WearService> onCreateServices() {
        // Each service declares its own base path through getPath.
        List<WearService> services = new ArrayList<WearService>();
        services.add(new AppManagerService());
        services.add(new AppSettingsService());
        services.add(new AndroidBatteryLowNotificationService());
        return services;
    }

    @Override
    public void onPeerDisconnected(Node node) {
        try {
            // Preferences are reloaded on each disconnect, so a change made through
            // AppSettingsService is picked up without restarting the service.
            Preferences.load(this);
            if (Preferences.Pager.getNotifyOnPhoneDisconnect()) {
                Notification.Builder notificationBuilder = new Notification.Builder(this)
                        .setContentTitle(getString(R.string.pager_phone_disconnected_title))
                        .setContentText(getString(R.string.pager_phone_disconnected_description))
                        .setVibrate(VIBRATE_PATTERN)
                        .setSmallIcon(R.drawable.ic_phone_pager)
                        .setLocalOnly(true)
                        .setPriority(Notification.PRIORITY_MAX);
                Notification notification = notificationBuilder.build();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(PHONE_DISCONNECTED_NOTIFICATION_ID, notification);
            }
        } catch (Exception ex) {
            Logger.error("Error handling phone disconnect message.", ex);
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling has no effect when no disconnect notification is showing, so it runs on
            // every connect.
            notificationManager.cancel(PHONE_DISCONNECTED_NOTIFICATION_ID);
        } catch (Exception ex) {
            Logger.error("Error handling phone reconnect message.", ex);
        }
    }
}
