/*
 * Reports a send's outcome, once for each target node's result, or once on an earlier failure.
 */
package com.draratro.smallwearables.common.wear;

public interface MessageSendCallback {

	void onSuccess();

	void onError(String message);

}
