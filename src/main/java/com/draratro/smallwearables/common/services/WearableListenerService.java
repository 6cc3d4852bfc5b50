package com.draratro.smallwearables.common.services;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Serializer;
import com.draratro.smallwearables.common.android.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This service class handles all incoming Google Api Client messages and passes them to the
 * appropriate WearService to be handled
 */
public abstract class WearableListenerService extends com.google.android.gms.wearable.WearableListenerService {

	private List<WearService> services = new ArrayList<WearService>();
	private GoogleApiClient googleApiClient;

	@Override
	public void onCreate() {
		super.onCreate();

		// create services
		if (services.size() == 0) {
			services = onCreateServices();
		}
	}

	@Override
	public void onDestroy() {
		// release the google api client that every message shared
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		super.onDestroy();
	}

	protected abstract List<WearService> onCreateServices();

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		super.onMessageReceived(messageEvent);

		MessageContext messageContext = null;

		try {
			for (WearService service : services) {
				// check if this message applies to this service
				if (messageEvent.getPath().startsWith(service.getPath())) {
					try {
						// build message context that will be passed to service
						messageContext = buildMessageContext(messageEvent);

						// called before the service is handled
						onPreServiceCall(service, messageContext);

						// handle the message
						service.handleMessage(messageContext);
					} catch (Exception ex) {
						Logger.error("Error handling received Google Api Client message: " + messageEvent.getPath() + ", with service: " + service.getPath(), ex);
						if (messageContext != null) {
							service.sendCommonError(messageContext, ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.error("Error handling received Google Api Client message: " + messageEvent.getPath(), ex);
			if (messageContext != null) {
				WearService.sendCommonError(this, messageContext.getGoogleApiClient(), messageContext.getGoogleApiClientNodeId(), ex);
			}
		}
	}

	protected void onPreServiceCall(WearService service, MessageContext messageContext) {
	}

	private MessageContext buildMessageContext(MessageEvent messageEvent) {
		// build google api client once; every message of this service shares it
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		}

		// connect to google api client unless it is still connected
		if (!googleApiClient.isConnected()) {
			ConnectionResult connectionResult = googleApiClient.blockingConnect(Constants.Defaults.GoogleApiClient.Timeout, TimeUnit.SECONDS);
			if (!connectionResult.isSuccess()) {
				throw new RuntimeException("Failed to connect to Google Api Client.");
			}
		}

		// deserialize object if exists
		Object data = null;
		if (messageEvent.getData() != null && messageEvent.getData().length > 0) {
			data = Serializer.deserialize(messageEvent.getData());
		}

		// return message context object
		return new MessageContext(this, googleApiClient, messageEvent.getSourceNodeId(), messageEvent.getPath(), data);
	}

}
