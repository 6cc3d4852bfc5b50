/*
 * Stand-in for Google Play Services' ConnectionResult, part of the in-process wearable data layer
 * (see com.google.android.gms.wearable.Wearable): the outcome of connecting a GoogleApiClient.
 * Here a connection always succeeds. Only the members the app calls are here.
 */
package com.google.android.gms.common;

/**
 * Outcome of a connection attempt.
 */
public class ConnectionResult {

	/** The connection succeeded. */
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isSuccess() {
		return errorCode == SUCCESS;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
