/*
 * Stand-in for Google Play Services' wearable MessageApi, part of the in-process wearable data
 * layer (see Wearable): messages go only to the other node, to its MessageListeners and its
 * listener services, posted on the main looper. Only the members the app calls are here.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Sends and receives messages between the two nodes.
 */
public interface MessageApi {

	/**
	 * Receives messages sent to the node of the client it was added with.
	 */
	interface MessageListener {

		void onMessageReceived(MessageEvent messageEvent);

	}

	/**
	 * Answer of sendMessage.
	 */
	interface SendMessageResult extends Result {
	}

	/**
	 * Sends a message to node nodeId. It is delivered (posted on the main looper) only when nodeId
	 * is the other node of the client's node and the peer is present; otherwise the answer's
	 * Status fails. It reaches every MessageListener added with a client of node nodeId and that
	 * node's listener services.
	 * @param client sending client; must be connected
	 * @param nodeId id of the receiving node
	 * @param path path of the message
	 * @param data bytes of the message; can be null
	 */
	PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

	/**
	 * Adds a listener for messages sent to the client's node (while the client is connected).
	 */
	PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener);

	/**
	 * Removes a listener added with the same client.
	 */
	PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener);

}
