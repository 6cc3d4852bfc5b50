/*
 * Stand-in for Google Play Services' ResultCallback, part of the in-process wearable data layer
 * (see com.google.android.gms.wearable.Wearable): receives the answer of a PendingResult, always
 * posted on the main looper.
 */
package com.google.android.gms.common.api;

/**
 * Receives the answer of a data layer call.
 * @param <R> type of the answer
 */
public interface ResultCallback<R extends Result> {

	void onResult(R result);

}
