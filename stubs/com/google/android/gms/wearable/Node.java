/*
 * Stand-in for Google Play Services' wearable Node, part of the in-process wearable data layer
 * (see Wearable): a node is a process of the app's manifest and its id is the process name
 * ("com.draratro.smallwearables" for the phone, "com.draratro.smallwearables:wear" for the watch).
 * Only the members the app calls are here.
 */
package com.google.android.gms.wearable;

/**
 * One end of the data layer.
 */
public interface Node {

	/**
	 * Returns the node id: the name of the node's process.
	 */
	String getId();

}
