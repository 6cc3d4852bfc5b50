/*
 * Receives a LocationQuery outcome: a location, or an error whose exception may be null.
 */
package com.draratro.smallwearables.mobile.android;

import android.location.Location;

public abstract class LocationQueryCallback {
    public abstract void onLocationReceived(Location location);
    public abstract void onError(Exception ex, String errorMessage);
}
