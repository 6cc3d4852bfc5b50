/*
 * Stand-in for Google Play Services' Result, part of the in-process wearable data layer (see
 * com.google.android.gms.wearable.Wearable): anything a PendingResult answers carries a Status.
 */
package com.google.android.gms.common.api;

/**
 * The answer of a data layer call.
 */
public interface Result {

	Status getStatus();

}
