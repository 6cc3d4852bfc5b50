/*
 * Posts a high-priority, vibrating battery-low notification on the watch when a message arrives on
 * the exact battery-low path under the Android settings base path. Any other path under that base
 * is ignored.
 */
package com.draratro.smallwearables.wear.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;

public class AndroidBatteryLowNotificationService extends WearService {

    /**
     * Android vibrate pattern: wait 0 ms, vibrate 700 ms, pause 300 ms, vibrate 700 ms.
     */
    private static final long[] VIBRATE_PATTERN = {0, 700, 300, 700};

    /**
     * Because the ID is fixed, a new battery-low message replaces the existing notification rather
     * than adding another one.
     */
    private static final int NOTIFICATION_ID = 45635;

    @Override
    public String getPath() {
        return Constants.MessagePaths.AndroidSettings.Base;
    }

    @Override
    public void handleMessage(MessageContext messageContext) {
        if (messageContext.getPath().equals(Constants.MessagePaths.AndroidSettings.BatteryLowNotification)) {
            // setLocalOnly keeps the notification on this device instead of bridging it to other
            // connected devices.
            Notification.Builder notificationBuilder = new Notification.Builder(messageContext.getServiceContext())
                    .setContentTitle(messageContext.getServiceContext().getString(R.string.android_settings_battery_low_notification_title))
                    .setContentText(messageContext.getServiceContext().getString(R.string.android_settings_battery_low_notification_message))
                    .setVibrate(VIBRATE_PATTERN)
                    .setSmallIcon(R.drawable.battery_1)
                    .setLocalOnly(true)
                    .setPriority(Notification.PRIORITY_MAX);
            Notification notification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) messageContext.getServiceContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
