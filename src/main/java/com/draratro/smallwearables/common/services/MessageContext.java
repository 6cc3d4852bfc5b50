/*
 * Carries one incoming wearable message to the service that handles it: the receiving service's
 * Android context, the shared Google API client, the sender's node id, the path and the
 * deserialized payload. WearService reads the client and node id from it to address replies and
 * error messages back to the sending node.
 */
package com.draratro.smallwearables.common.services;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * This class is passed to each WearService to provide the context of the incoming Google Api Client message
 */
public class MessageContext {

	private Context serviceContext;
	private GoogleApiClient googleApiClient;
	/**
	 * Source node of the incoming message; replies built from this context go only to this node.
	 */
	private String googleApiClientNodeId;
	private String path;
	/**
	 * Deserialized payload, or null when the message carried no bytes.
	 */
	private Object data;

	public MessageContext(Context serviceContext, GoogleApiClient googleApiClient, String googleApiClientNodeId, String path, Object data) {
		this.serviceContext = serviceContext;
		this.googleApiClient = googleApiClient;
		this.googleApiClientNodeId = googleApiClientNodeId;
		this.path = path;
		this.data = data;
	}

	public Context getServiceContext() {
		return serviceContext;
	}

	public void setServiceContext(Context serviceContext) {
		this.serviceContext = serviceContext;
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public void setGoogleApiClient(GoogleApiClient googleApiClient) {
		this.googleApiClient = googleApiClient;
	}

	public String getGoogleApiClientNodeId() {
		return googleApiClientNodeId;
	}

	public void setGoogleApiClientNodeId(String googleApiClientNodeId) {
		this.googleApiClientNodeId = googleApiClientNodeId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Object getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
