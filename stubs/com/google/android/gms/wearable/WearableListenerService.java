/*
 * Stand-in for Google Play Services' WearableListenerService, part of the in-process wearable data
 * layer (see Wearable). A subclass declared in the manifest with an intent-filter for action
 * "com.google.android.gms.wearable.BIND_LISTENER" is a listener service of the node (process) it
 * is declared in: the data layer creates it once (attached to the application context, then
 * onCreate) on the first message or peer event for it and calls the methods below on the main
 * looper. Only the members the app calls are here.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the data layer events of its node; every method does nothing unless overridden.
 */
public abstract class WearableListenerService extends Service {

	/**
	 * Not bound through Android here (the data layer calls the service directly).
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A message was sent to this service's node.
	 */
	public void onMessageReceived(MessageEvent messageEvent) {
	}

	/**
	 * The peer became present; peer is the other node.
	 */
	public void onPeerConnected(Node peer) {
	}

	/**
	 * The peer became absent; peer is the other node.
	 */
	public void onPeerDisconnected(Node peer) {
	}

}
