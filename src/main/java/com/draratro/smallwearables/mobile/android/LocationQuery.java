/*
 * Fetches the device's last known location once through a Play Services LocationClient and hands
 * it to a LocationQueryCallback. execute stores the callback and starts an asynchronous connect;
 * the client then calls back into this object. onConnected reads the last location and
 * disconnects. The hasCalledBack flag is checked on every path, so the callback gets at most one
 * result: either onLocationReceived or onError, whichever is reached first.
 */
package com.draratro.smallwearables.mobile.android;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.draratro.smallwearables.common.android.Logger;

public class LocationQuery implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private Context context;
    LocationQueryCallback callback;
    private LocationClient locationClient;
    /**
     * Set just before a callback method runs, so an exception thrown by the callback itself is
     * logged instead of being reported a second time.
     */
    private boolean hasCalledBack;

    public LocationQuery(Context context) {
        this.context = context;
    }

    public void execute(LocationQueryCallback callback) {
        try {
            this.callback = callback;
            locationClient = new LocationClient(context, this, this);
            locationClient.connect();
        }
        catch (Exception ex) {
            // A failure while creating or connecting the client goes to the callback only if no
            // result was delivered yet; otherwise it is only logged.
            if(!hasCalledBack) {
                hasCalledBack = true;
                this.callback.onError(ex, "Error creating location client.");
            }
            else {
                Logger.error("Error querying location.", ex);
            }
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        if(!hasCalledBack) {
            try {
                Location location = locationClient.getLastLocation();
                if (location != null) {
                    hasCalledBack = true;
                    callback.onLocationReceived(location);
                } else {
                    hasCalledBack = true;
                    callback.onError(null, "No location received from location client.");
                }
            } catch (Exception ex) {
                if(!hasCalledBack) {
                    hasCalledBack = true;
                    callback.onError(null, "Error getting location from location client.");
                } else {
                    Logger.error("Error handling the location from location client.", ex);
                }
            } finally {
                // Disconnects after the single read, whatever the outcome; if onDisconnected
                // follows, it reports nothing because the flag is already set.
                locationClient.disconnect();
            }
        }
    }

    @Override
    public void onDisconnected() {
        // An error is reported only if the connection drops before any result was delivered.
        if(!hasCalledBack) {
            hasCalledBack = true;
            callback.onError(null, "Disconnected from location client..");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if(!hasCalledBack) {
            hasCalledBack = true;
            callback.onError(null, "Could not connect to location client.");
        }
    }
}
