/*
 * Callbacks through which CommunicationHandler reports connection results, received non-error
 * messages and user-facing error text.
 */
package com.draratro.smallwearables.common.wear;

public interface CommunicationListener {

	void onConnected();

	void onConnectionFailed();

	void onMessageReceived(String path, Object data);

	void onShowError(String message);

}
