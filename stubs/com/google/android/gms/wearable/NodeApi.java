/*
 * Stand-in for Google Play Services' wearable NodeApi, part of the in-process wearable data layer
 * (see Wearable): answers the peer node while the peer is present (see Wearable.setPeerConnected),
 * none otherwise. Only the members the app calls are here.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

/**
 * Finds the nodes a client can send to.
 */
public interface NodeApi {

	/**
	 * Answer of getConnectedNodes.
	 */
	interface GetConnectedNodesResult extends Result {

		/**
		 * Returns the connected nodes: the client's peer node, or none when the peer is absent.
		 */
		List<Node> getNodes();

	}

	/**
	 * Answers (posted on the main looper) the node the client can reach: the other node while the
	 * peer is present, an empty list when it is absent. Fails if the client is not connected.
	 */
	PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

}
