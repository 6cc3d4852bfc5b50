/*
 * Stand-in for Google Play Services' Api, part of the in-process wearable data layer (see
 * com.google.android.gms.wearable.Wearable): the token passed to GoogleApiClient.Builder.addApi
 * (only Wearable.API exists here).
 */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient uses.
 */
public final class Api {
}
