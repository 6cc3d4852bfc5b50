/*
 * Answers wearable requests under the Android settings path by reading or changing phone settings
 * through AndroidSettings, then replying on the Refresh path with a snapshot of every setting.
 * handleMessage picks the handler by exact sub-path, and an unrecognised sub-path gets no reply.
 * Wi-Fi and Bluetooth toggles reply twice: once at once with the requested state patched into the
 * snapshot, and again from a background thread after a 30-second wait with whatever the phone then
 * reports. Every handler builds a fresh AndroidSettings from the service context, so nothing is
 * kept between messages.
 */
package com.draratro.smallwearables.mobile.services;

import android.content.Context;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.RingerMode;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.mobile.android.AndroidSettings;

public class AndroidSettingsService extends WearService {
    /**
     * Milliseconds: 30000 is a 30-second wait before the follow-up reply to a radio toggle.
     */
    private static final int SendSettingsDelay = 30000;
    
    @Override
    public String getPath() {
        return Constants.MessagePaths.AndroidSettings.Base;
    }

    @Override
    public void handleMessage(MessageContext messageContext) {
        final String path = messageContext.getPath();
        
        // The constant is on the left side of each equals call, so a null path matches no branch
        // and gets no reply.
        if (Constants.MessagePaths.AndroidSettings.Refresh.equals(path)) {
            sendSettings(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.BluetoothToggle.equals(path)) {
            toggleBluetooth(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.MediaMuteToggle.equals(path)) {
            toggleMediaMuted(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.MediaVolumeDown.equals(path)) {
            mediaVolumeDown(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.MediaVolumeUp.equals(path)) {
            mediaVolumeUp(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.RingerToggle.equals(path)) {
            toggleRingerMode(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.RingerVolumeDown.equals(path)) {
            ringtoneVolumeDown(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.RingerVolumeUp.equals(path)) {
            ringtoneVolumeUp(messageContext);
        } else if (Constants.MessagePaths.AndroidSettings.WifiToggle.equals(path)) {
            toggleWifi(messageContext);
        }
    }

    /**
     * Every value is read live from a new AndroidSettings, so the snapshot shows the phone's state
     * at the moment of the call.
     */
    private AndroidSettingsDto getSettingsDto(Context context) {
        AndroidSettings androidSettings = new AndroidSettings(context);
        AndroidSettingsDto settings = new AndroidSettingsDto();
        settings.setBluetoothEnabled(androidSettings.getBluetoothEnabled());
        settings.setWifiEnabled(androidSettings.getWifiEnabled());
        settings.setWifiStrength(androidSettings.getWifiStrength());
        settings.setRingerMode(androidSettings.getRingerMode());
        settings.setRingtoneVolume(androidSettings.getRingtoneVolume());
        settings.setMediaVolume(androidSettings.getMediaVolume());
        settings.setBatteryLevel(androidSettings.getBatteryLevel());
        settings.setCellSignalType(androidSettings.getCellSignalType());
        settings.setCellSignalStrength(androidSettings.getCellSignalStrength());
        return settings;
    }
    
    private void sendSettings(MessageContext messageContext) {
        sendSettings(messageContext, getSettingsDto(messageContext.getServiceContext()));
    }
    
    /**
     * Every reply, whatever the request, goes out on the Refresh path, so the wearable treats each
     * one as a full settings refresh.
     */
    private void sendSettings(MessageContext messageContext, AndroidSettingsDto settings) {
        sendMessage(messageContext, Constants.MessagePaths.AndroidSettings.Refresh, settings);
    }
    
    /**
     * The sleep runs on its own thread so handleMessage returns at once, and any error, including
     * an interrupted sleep, is only logged. Each call starts a separate thread, so repeated
     * toggles schedule several delayed replies.
     */
    private void sendSettingsAfterDelay(final MessageContext messageContext) {
        //Sends the current settings again once the delay has passed.
        Thread delay = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SendSettingsDelay);
                    sendSettings(messageContext);
                } catch (Exception ex) {
                    Logger.error("Error sending Android Settings after delay.", ex);
                }
            }
        });
        delay.start();
    }
    
    private void toggleBluetooth(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        boolean enabled = !androidSettings.getBluetoothEnabled();
        // The snapshot is patched with the target value before the change is applied. The
        // immediate reply therefore shows the new state even if the radio has not switched yet,
        // and the delayed reply later reports the real state.
        AndroidSettingsDto settings = getSettingsDto(messageContext.getServiceContext());
        settings.setBluetoothEnabled(enabled);
        androidSettings.setBluetoothEnabled(enabled);
        sendSettings(messageContext, settings);
        sendSettingsAfterDelay(messageContext);
    }
    
    private void toggleWifi(MessageContext messageContext) {
        // This follows the same pattern as the Bluetooth toggle, applied to Wi-Fi.
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        boolean enabled = !androidSettings.getWifiEnabled();
        AndroidSettingsDto settings = getSettingsDto(messageContext.getServiceContext());
        settings.setWifiEnabled(enabled);
        androidSettings.setWifiEnabled(enabled);
        sendSettings(messageContext, settings);
        sendSettingsAfterDelay(messageContext);
    }
    
    private void toggleRingerMode(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        
        // Cycles normal to vibrate to silent to normal. Any other mode is left unchanged, but a
        // reply is still sent.
        if (androidSettings.getRingerMode() == RingerMode.RingerModeNormal) {
            androidSettings.setRingerMode(RingerMode.RingerModeVibrate);
        } else if (androidSettings.getRingerMode() == RingerMode.RingerModeVibrate) {
            androidSettings.setRingerMode(RingerMode.RingerModeSilent);
        } else if (androidSettings.getRingerMode() == RingerMode.RingerModeSilent) {
            androidSettings.setRingerMode(RingerMode.RingerModeNormal);
        }
        
        sendSettings(messageContext);
    }
    
    private void ringtoneVolumeUp(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        
        // A ringtone volume change first forces normal mode, so pressing up while the phone is
        // silent or vibrating both restores ringing and raises the volume.
        if (androidSettings.getRingerMode() != RingerMode.RingerModeNormal) {
            androidSettings.setRingerMode(RingerMode.RingerModeNormal);
        }
        
        androidSettings.ringtoneVolumeUp();
        sendSettings(messageContext);
    }

    private void ringtoneVolumeDown(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        
        if (androidSettings.getRingerMode() != RingerMode.RingerModeNormal) {
            androidSettings.setRingerMode(RingerMode.RingerModeNormal);
        }
        
        androidSettings.ringtoneVolumeDown();
        sendSettings(messageContext);
    }
    
    private void toggleMediaMuted(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        
        // The current media volume decides the toggle: exactly 0.0 counts as muted and is unmuted,
        // while any other value mutes.
        if (androidSettings.getMediaVolume() == 0.0) {
            androidSettings.setMediaMuted(false);
        } else {
            androidSettings.setMediaMuted(true);
        }
        
        sendSettings(messageContext);
    }
    
    private void mediaVolumeUp(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        // The stream is unmuted before the step, so a volume change always leaves media audible;
        // the volume-down handler does the same.
        androidSettings.setMediaMuted(false);
        androidSettings.mediaVolumeUp();
        sendSettings(messageContext);
    }
    
    private void mediaVolumeDown(MessageContext messageContext) {
        AndroidSettings androidSettings = new AndroidSettings(messageContext.getServiceContext());
        androidSettings.setMediaMuted(false);
        androidSettings.mediaVolumeDown();
        sendSettings(messageContext);
    }
}
