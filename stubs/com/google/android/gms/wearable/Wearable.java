/*
 * Stand-in for Google Play Services' wearable data layer (Wearable.API, Wearable.NodeApi,
 * Wearable.MessageApi): Play Services and the phone-watch link are absent here, so this is an
 * in-process message bus between the app's two nodes.
 *
 * Nodes. A node is a process of the app's manifest; its id is the process name. The phone's
 * components run in the default process (node id = the package name,
 * "com.draratro.smallwearables"); every watch component is declared with android:process=":wear"
 * (node id "com.draratro.smallwearables:wear"). The peer of a node is the other of the two.
 * A GoogleApiClient's node is the process of the component its Context belongs to: for an
 * Activity, PackageManager.getActivityInfo(its ComponentName).processName; for a Service,
 * getServiceInfo(...).processName; any other context (the application, a receiver's context) is
 * the default process. Plain ContextWrappers are unwrapped to find the Activity or Service.
 *
 * Messages. MessageApi.sendMessage(client, nodeId, ...) delivers only when nodeId is the peer of
 * the client's node and the peer is present: to every MessageListener added (with a connected
 * client) on node nodeId and to that node's listener services. A message never reaches its own
 * node. Listener services are the manifest's services with an intent-filter for action
 * "com.google.android.gms.wearable.BIND_LISTENER"; their processName is their node. Each is
 * created once (per class name), on the first message or peer event for it, attached to the
 * application context, then onCreate() is called.
 *
 * Threads. Result callbacks, connection callbacks, messages and peer events are all posted on
 * the main looper (new Handler(Looper.getMainLooper()).post), never called inline.
 *
 * Test API (not part of the real data layer):
 *   Wearable.setPeerConnected(Context, boolean) - the peer switch. While the peer is absent,
 *     NodeApi.getConnectedNodes answers no node and sendMessage fails. A change of the switch
 *     calls onPeerDisconnected(peer) / onPeerConnected(peer) on the listener services of both
 *     nodes (each is given its own peer node); setting the value it already has does nothing.
 * The bus state (peer switch, added listeners, created listener services) belongs to one
 * Application: the first call made with a different application context (Robolectric makes a
 * new Application for every test) starts over with the peer present, no listeners and no
 * services, so tests need no reset.
 */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the data layer.
 */
public final class Wearable {

	/** The data layer API, for GoogleApiClient.Builder.addApi. */
	public static final Api API = new Api();

	/** Finds the connected (peer) node. */
	public static final NodeApi NodeApi = DataLayer.NODE_API;

	/** Sends and receives messages. */
	public static final MessageApi MessageApi = DataLayer.MESSAGE_API;

	private Wearable() {
	}

	/**
	 * Test switch: makes the peer present (true, the initial state) or absent (false). When the
	 * value changes, onPeerConnected(peer) or onPeerDisconnected(peer) is posted to the listener
	 * services of both nodes.
	 * @param context any context of the app (its application context is used)
	 * @param connected whether the peer is present
	 */
	public static void setPeerConnected(Context context, boolean connected) {
		DataLayer.setPeerConnected(context, connected);
	}

}
