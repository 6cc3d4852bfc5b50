package com.draratro.smallwearables.common.wear;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.draratro.smallwearables.common.Serializer;
import com.draratro.smallwearables.common.android.Logger;

import java.util.ArrayList;
import java.util.List;

public class MessageSender {

	/**
	 * Sends a Google Api Client message to connected host without any object or callback
	 * @param googleApiClient google api client reference of the sending device
	 * @param targetGoogleApiClientNode specify which node to send this message to; useful with multiple connected nodes; can be null to send to all connected nodes
	 * @param path path of the message
	 */
	public static void sendMessage(GoogleApiClient googleApiClient, String targetGoogleApiClientNode, String path) {
		sendMessage(googleApiClient, targetGoogleApiClientNode, path, null);
	}

	/**
	 * Sends a Google Api Client message to connected host with an object and no callback
	 * @param googleApiClient google api client reference of the sending device
	 * @param targetGoogleApiClientNode specify which node to send this message to; useful with multiple connected nodes; can be null to send to all connected nodes
	 * @param path path of the message
	 * @param object object or data to be sent with the message; can be null
	 */
	public static void sendMessage(GoogleApiClient googleApiClient, String targetGoogleApiClientNode, String path, Object object) {
		sendMessage(googleApiClient, targetGoogleApiClientNode, path, object, null);
	}

	/**
	 * Sends a Google Api Client message to connected host with an object and response callback
	 * @param googleApiClient google api client reference of the sending device
	 * @param targetGoogleApiClientNode specify which node to send this message to; useful with multiple connected nodes; can be null to send to all connected nodes
	 * @param path path of the message
	 * @param object object or data to be sent with the message; can be null
	 * @param callback response callback
	 */
	public static void sendMessage(GoogleApiClient googleApiClient, String targetGoogleApiClientNode, String path, Object object, MessageSendCallback callback) {
		try {
			byte[] data = null;

			//serialize object to be sent with the message
			if (object != null) {
				data = Serializer.serialize(object);
			}

			//send message
			sendMessage(googleApiClient, targetGoogleApiClientNode, path, data, callback);
		} catch (Exception ex) {
			Logger.error("Error sending Google Api Client message with serialized data.\nPath: " + path, ex);

			//send callback error if possible
			if (callback != null) {
				callback.onError(ex.getMessage());
			}
		}
	}
	
	private static void sendMessage(final GoogleApiClient googleApiClient, final String targetGoogleApiClientNode, final String path, final byte[] data, final MessageSendCallback callback) {
		try {
			//get a node which we can send the google api client message to
			Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
				@Override
				public void onResult(NodeApi.GetConnectedNodesResult result) {
					try {
						//if result failed, notify the callback
						if (!result.getStatus().isSuccess()) {
							Logger.error(String.format("Error getting Google Api Client nodes. Response: %d - %s", result.getStatus().getStatusCode(), result.getStatus().getStatusMessage()));
							if (callback != null) {
								callback.onError(result.getStatus().getStatusMessage());
							}
						} else {
							List<String> nodes = new ArrayList<String>();
							for (Node node : result.getNodes()) {
								if (targetGoogleApiClientNode == null || targetGoogleApiClientNode.equals(node.getId())) {
									nodes.add(node.getId());
								}
							}

							//if no nodes are returned, the message cannot be sent
							if (nodes.size() == 0) {
								String message = "No connected nodes found to to send Google Api Client message to. May have lost existing connection.";
								Logger.error(message);
								if (callback != null) {
									callback.onError(message);
								}
							} else {
								// send message to all reachable devices
								for (String node : nodes) {
									Wearable.MessageApi.sendMessage(googleApiClient, node, path, data).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
										@Override
										public void onResult(MessageApi.SendMessageResult result) {
											try {
												if (!result.getStatus().isSuccess()) {
													Logger.error(String.format("Error sending Google Api Client message (failure response).\nPath: %s\nResponse: %d - %s", path, result.getStatus().getStatusCode(), result.getStatus().getStatusMessage()));
													if (callback != null) {
														callback.onError(result.getStatus().getStatusMessage());
													}
												} else {
													if (callback != null) {
														callback.onSuccess();
													}
												}
											} catch (Exception ex) {
												Logger.error("Error sending Google Api Client message (exception 1).\nPath: " + path, ex);
												if (callback != null) {
													callback.onError(ex.getMessage());
												}
											}
										}
									});
								}
							}
						}
					} catch (Exception ex) {
						Logger.error("Error sending Google Api Client message (exception 2).\nPath: " + path, ex);
						if (callback != null) {
							callback.onError(ex.getMessage());
						}
					}
				}
			});
		} catch (Exception ex) {
			Logger.error("Error sending Google Api Client message (exception 3).\nPath: " + path, ex);
			if (callback != null) {
				callback.onError(ex.getMessage());
			}
		}
	}

}
