package com.draratro.smallwearables.common.wear;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.R;
import com.draratro.smallwearables.common.Serializer;
import com.draratro.smallwearables.common.android.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a Google Api client handler that wraps all of the common functionality and makes it
 * easier to send and receive Google Api Client messages. This helper is specifically design for communication between
 * android and wear devices.
 */
public class CommunicationHandler implements MessageApi.MessageListener {

	private GoogleApiClient googleApiClient;
	private String targetGoogleClientApiNodeId;
	private CommunicationListener listener;
	private Context context;

	/**
	 * Creates a CommunicationHandler that will use any connected node of the Google Api Client.
	 * @param context context of this communication handler; cannot be null
	 * @param listener listener to receive callbacks from this communication handler; cannot be null
	 */
	public CommunicationHandler(Context context, CommunicationListener listener) {
		this(context, null, listener);
	}
	
	/**
	 * Creates a CommunicationHandler that will connect only to the specified node id of the Google Api Client.
	 * @param context context of this communication handler; cannot be null
	 * @param targetGoogleClientApiNodeId node id to connect to; can be null to use any connected node
	 * @param listener listener to receive callbacks from this communication handler; cannot be null
	 */
	public CommunicationHandler(Context context, String targetGoogleClientApiNodeId, CommunicationListener listener) {
		this.context = context;
		this.listener = listener;
		this.targetGoogleClientApiNodeId = targetGoogleClientApiNodeId;
	}

	/**
	 * Starts the CommunicationHandler to listen for incoming Google Api Client messages and mark
	 * it as ready to receive outgoing messages
	 */
	public void start() {
		try {
			//create Google api client
			googleApiClient = new GoogleApiClient.Builder(this.context)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle connectionHint) {
							try {
								//get a node which we can send the google api client message to
								Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
									@Override
									public void onResult(NodeApi.GetConnectedNodesResult result) {
										try {
											//if result failed, let the user know a connection cannot be established
											if (!result.getStatus().isSuccess()) {
												Logger.error(String.format("Error getting Google Api Client nodes. Response: %d - %s", result.getStatus().getStatusCode(), result.getStatus().getStatusMessage()));
												onConnectionFailed();
											} else {
												List<String> nodes = new ArrayList<String>();
												for (Node node : result.getNodes()) {
													if (targetGoogleClientApiNodeId == null || targetGoogleClientApiNodeId.equals(node.getId())) {
														nodes.add(node.getId());
													}
												}

												//if no nodes are returned, let the user know a connection cannot be established
												if (nodes.size() == 0) {
													Logger.error("No connected nodes found for Google Api Client.");
													onConnectionFailed();
												} else {
													//a connection is established, add a listener to received messages
													Wearable.MessageApi.addListener(googleApiClient, CommunicationHandler.this);

													//notify user that the connection has been established
													CommunicationHandler.this.onConnected();
												}
											}
										} catch (Exception ex) {
											Logger.error("Error getting Google Api Client nodes (exception 1).", ex);
											onConnectionFailed();
										}
									}
								});
							} catch (Exception ex) {
								Logger.error("Error getting Google Api Client nodes (exception 2).", ex);
								onConnectionFailed();
							}
						}

						@Override
						public void onConnectionSuspended(int cause) {
							//the client reconnects by itself and calls onConnected again, so it is kept for stop() to release
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult result) {
							Logger.error("Error connecting to Google Api Client. Error Code: " + result.getErrorCode());
							CommunicationHandler.this.onConnectionFailed();
						}
					})
					.addApi(Wearable.API)
					.build();

			//connect to Google api client
			if (googleApiClient != null) {
				googleApiClient.connect();
			}
		} catch (Exception ex) {
			Logger.error("Error starting Google Api Client.", ex);
			onConnectionFailed();
		}
	}

	/**
	 * Stops the CommunicationHandler from listening to the Google Api Client messages and marks
	 * it as no longer ready to receive out going messages
	 */
	public void stop() {
		//disconnect from Google api client
		if (googleApiClient != null) {
			//remove listener so we no longer get messages from node
			Wearable.MessageApi.removeListener(googleApiClient, this);
			//disconnect from Google
			googleApiClient.disconnect();
		}

		//clear out Google api client to know we are no longer connected
		googleApiClient = null;
	}

	/**
	 * Sends a Google Api Client message to connected host with no object or callback
	 * @param path path of the message
	 */
	public void sendMessage(String path) {
		sendMessage(path, null, null);
	}

	/**
	 * Sends a Google Api Client message to connected host with no object and callback
	 * @param path path of the message
	 * @param callback callback method; can be null
	 */
	public void sendMessage(String path, final MessageSendCallback callback) {
		sendMessage(path, null, callback);
	}

	/**
	 * Sends a Google Api Client message to connected host with object and no callback
	 * @param path path of the message
	 * @param object object or data to be sent with the message; can be null
	 */
	public void sendMessage(String path, Object object) {
		sendMessage(path, object, null);
	}

	/**
	 * Sends a Google Api Client message to connected host with object and callback
	 * @param path path of the message
	 * @param object object or data to be sent with the message; can be null
	 * @param callback callback method; can be null
	 */
	public void sendMessage(String path, Object object, final MessageSendCallback callback) {
		try {
			//if the Google Api Client is not available, let the user know and notify callback if want to know too
			if (googleApiClient == null || !googleApiClient.isConnected()) {
				this.listener.onShowError(this.context.getString(R.string.error_no_android_connection));
				if (callback != null) {
					callback.onError(this.context.getString(R.string.error_no_android_connection));
				}
			} else {
				//send message using Google Api Client
				//created a callback so we can return our own error message
				MessageSender.sendMessage(this.googleApiClient, this.targetGoogleClientApiNodeId, path, object, new MessageSendCallback() {
					@Override
					public void onSuccess() {
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public void onError(String message) {
						CommunicationHandler.this.listener.onShowError(context.getString(R.string.error_send_failed));
						if (callback != null) {
							callback.onError(message);
						}
					}
				});
			}
		} catch (Exception ex) {
			Logger.error("Error sending Google Api Client message.\nPath: " + path, ex);
			this.listener.onShowError(this.context.getString(R.string.error_send_failed));
			if (callback != null) {
				callback.onError(ex.getMessage());
			}
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		try {
			//error paths mean something went wrong on the other device
			if (Constants.MessagePaths.Error.Unknown.equals(messageEvent.getPath())) {
				this.listener.onShowError(this.context.getString(R.string.error_unknown));
			} else if (Constants.MessagePaths.Error.InternetUnavailable.equals(messageEvent.getPath())) {
				this.listener.onShowError(this.context.getString(R.string.error_no_internet_connection));
			} else if (Constants.MessagePaths.Error.NotAuthorized.equals(messageEvent.getPath())) {
				this.listener.onShowError(this.context.getString(R.string.error_not_authorized));
			} else {
				//deserialize any data received in the message
				Object data = null;
				if (messageEvent.getData() != null && messageEvent.getData().length > 0) {
					data = Serializer.deserialize(messageEvent.getData());
				}

				//notify listener that a message has been received
				this.listener.onMessageReceived(messageEvent.getPath(), data);
			}
		} catch (Exception ex) {
			Logger.error("Error handling received Google Api Client message.\nPath" + messageEvent.getPath(), ex);
			this.listener.onShowError(this.context.getString(R.string.error_unknown));
		}
	}

	/**
	 * Checks if the Google Api Client is connected and is ready for outgoing messages
	 */
	public boolean isConnected() {
		return googleApiClient != null && googleApiClient.isConnected();
	}

	private void onConnected() {
		this.listener.onConnected();
	}

	private void onConnectionFailed() {
		this.listener.onConnectionFailed();
	}

}
