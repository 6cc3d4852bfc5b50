/*
 * Stand-in for Google Play Services' PendingResult, part of the in-process wearable data layer
 * (see com.google.android.gms.wearable.Wearable): the answer of a data layer call, handed to a
 * ResultCallback posted on the main looper (never inline). Only the members the app calls are here.
 */
package com.google.android.gms.common.api;

/**
 * The answer of a data layer call, delivered later.
 * @param <R> type of the answer
 */
public interface PendingResult<R extends Result> {

	/**
	 * Posts the answer to the callback on the main looper.
	 * @param callback receives the answer; can be null to ignore it
	 */
	void setResultCallback(ResultCallback<? super R> callback);

}
