/*
 * Stand-in for Google Play Services' wearable MessageEvent, part of the in-process wearable data
 * layer (see Wearable): a message as the receiving node sees it. Only the members the app calls
 * are here.
 */
package com.google.android.gms.wearable;

/**
 * A received message.
 */
public interface MessageEvent {

	String getPath();

	/**
	 * Returns the bytes sent with the message (a copy of the sender's array); null if none were sent.
	 */
	byte[] getData();

	/**
	 * Returns the id of the node that sent the message.
	 */
	String getSourceNodeId();

}
