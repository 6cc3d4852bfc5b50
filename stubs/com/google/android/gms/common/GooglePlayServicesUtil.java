/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil, part of the in-process wearable data
 * layer (see com.google.android.gms.wearable.Wearable): the stand-in is always "available", and
 * the error dialog is a plain AlertDialog. Only the members the app calls are here.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for Play Services.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Always ConnectionResult.SUCCESS: the in-process data layer is always there.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Returns a plain dialog that tells the error code and closes on OK.
	 * @param errorCode code from isGooglePlayServicesAvailable
	 * @param activity activity that shows the dialog
	 * @param requestCode request code of the recovery; not used here
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

}
