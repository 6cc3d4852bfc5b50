package com.draratro.smallwearables.common.services;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.ExceptionParser;
import com.draratro.smallwearables.common.wear.MessageSender;

public abstract class WearService {

	public abstract String getPath();

	public abstract void handleMessage(MessageContext messageContext);

	public void sendMessage(MessageContext messageContext, String path) {
		MessageSender.sendMessage(messageContext.getGoogleApiClient(), messageContext.getGoogleApiClientNodeId(), path);
	}
	
	public void sendMessage(MessageContext messageContext, String path, Object object) {
		MessageSender.sendMessage(messageContext.getGoogleApiClient(), messageContext.getGoogleApiClientNodeId(), path, object);
	}
	
	public void sendCommonError(MessageContext messageContext, Exception ex) {
		sendCommonError(messageContext.getServiceContext(), messageContext.getGoogleApiClient(), messageContext.getGoogleApiClientNodeId(), ex);
	}
	
	protected static void sendCommonError(Context context, GoogleApiClient googleApiClient, String nodeId, Exception ex) {
		// check if task failed due to no internet connection error
		if (ex != null && ExceptionParser.isInternetUnavailableError(ex)) {
			// send message to let user know no internet connection is available
			MessageSender.sendMessage(googleApiClient, nodeId, Constants.MessagePaths.Error.InternetUnavailable);
		} else {
			// send message to let user know an unknown error occurred
			MessageSender.sendMessage(googleApiClient, nodeId, Constants.MessagePaths.Error.Unknown);
		}
	}

}
