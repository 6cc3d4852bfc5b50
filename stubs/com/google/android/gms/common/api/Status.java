/*
 * Stand-in for Google Play Services' Status, part of the in-process wearable data layer (see
 * com.google.android.gms.wearable.Wearable): success or a failure code with a message. Only the
 * members the app calls are here.
 */
package com.google.android.gms.common.api;

/**
 * Success or failure of a data layer call.
 */
public final class Status implements Result {

	/** Status code of a success. */
	public static final int SUCCESS_CODE = 0;

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode) {
		this(statusCode, null);
	}

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS_CODE;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the message of a failure; null for a success.
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	@Override
	public Status getStatus() {
		return this;
	}

}
