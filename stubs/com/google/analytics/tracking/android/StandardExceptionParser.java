/*
 * Stand-in for Google Analytics v3's StandardExceptionParser: turns an exception into the short
 * description put in an exception hit (class, message, where it was thrown, thread). Only the
 * members the app calls are here.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

/**
 * Describes exceptions for analytics exception hits.
 */
public class StandardExceptionParser {

	/**
	 * @param context context of the caller; not used and can be null
	 * @param additionalPackages packages of interest; not used and can be null
	 */
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	/**
	 * Returns a one-line description of the throwable.
	 * @param threadName name of the thread the throwable happened on; can be null
	 * @param throwable the throwable; can be null
	 */
	public String getDescription(String threadName, Throwable throwable) {
		StringBuilder description = new StringBuilder();
		if (throwable == null) {
			description.append("unknown exception");
		} else {
			description.append(throwable.getClass().getSimpleName());
			if (throwable.getMessage() != null) {
				description.append(": ").append(throwable.getMessage());
			}
			StackTraceElement[] stackTrace = throwable.getStackTrace();
			if (stackTrace != null && stackTrace.length > 0) {
				description.append(" at ").append(stackTrace[0].toString());
			}
		}
		if (threadName != null) {
			description.append(" {").append(threadName).append("}");
		}
		return description.toString();
	}

}
