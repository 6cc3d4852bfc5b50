/*
 * Sends a single battery-low message to the wearable, but only when the low-battery notification
 * preference is on. It loads preferences, builds a communication handler whose listener sends that
 * message once connected, and then starts the handler. The handler is stopped after the send
 * either succeeds or fails. Connection failure, incoming messages and error displays are ignored,
 * and any exception thrown during setup is logged rather than propagated.
 */
package com.draratro.smallwearables.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.wear.CommunicationHandler;
import com.draratro.smallwearables.common.wear.CommunicationListener;
import com.draratro.smallwearables.common.wear.MessageSendCallback;

public class BatteryLowReceiver extends BroadcastReceiver {
    /**
     * Kept as a field so the anonymous listener can call sendMessage and stop on it; a local
     * variable could not be referenced inside the listener created in its own initializer. Each
     * broadcast replaces it with a new handler.
     */
    private CommunicationHandler communicationHandler;

    @Override
    public void onReceive(Context context, Intent intent) {        
        try {                
            // Loaded on every broadcast so the notification setting read next reflects the stored
            // value.
            Preferences.load(context);                
            
            if (Preferences.AndroidSettings.getNotifyOnLowBattery()) {
                communicationHandler = new CommunicationHandler(context, new CommunicationListener() {
                    @Override
                    public void onConnected() {                        
                        // The message is sent only once the connection is up, and both outcomes
                        // stop the handler so the connection does not stay open after this one
                        // message.
                        communicationHandler.sendMessage(Constants.MessagePaths.AndroidSettings.BatteryLowNotification, new MessageSendCallback() {
                            @Override
                            public void onSuccess() {
                                communicationHandler.stop();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                communicationHandler.stop();
                            }
                        });
                    }

                    @Override
                    public void onConnectionFailed() {
                        //Ignore
                    }

                    @Override
                    public void onMessageReceived(String path, Object data) {
                        //Ignore
                    }

                    @Override
                    public void onShowError(String errorMessage) {
                        //Ignore
                    }
                });
                // Connecting starts only after the field has been assigned, so onConnected always
                // finds the handler set.
                communicationHandler.start();
            }
        } catch (Exception ex) {
            // Failures while loading preferences or creating or starting the handler end here, so
            // the receiver returns normally.
            Logger.error("Error handling battery low event.", ex);
        }
    }
}
