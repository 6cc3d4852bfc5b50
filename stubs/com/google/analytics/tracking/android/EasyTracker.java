/*
 * Stand-in for Google Analytics v3's EasyTracker (Google Analytics for Android, v3): there is no
 * analytics host here, so a hit is written to the log (android.util.Log, tag "Analytics") and
 * nothing else is kept or sent. Only the members the app calls are here.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Sends analytics hits, here to the log.
 */
public class EasyTracker {

	static final String TAG = "Analytics";

	private EasyTracker() {
	}

	/**
	 * Returns a tracker. It holds no state, so every call may return a new one.
	 * @param context context of the caller; not used and can be null
	 */
	public static EasyTracker getInstance(Context context) {
		return new EasyTracker();
	}

	/**
	 * Logs one hit built by MapBuilder.
	 * @param hit parameters of the hit
	 */
	public void send(Map<String, String> hit) {
		Log.i(TAG, "hit " + hit);
	}

}
