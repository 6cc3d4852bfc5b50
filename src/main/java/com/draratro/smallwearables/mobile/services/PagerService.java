/*
 * Handles pager requests from the wearable. Start opens PagerActivity from the service context and
 * passes the sending node's id as an extra. Stop is forwarded to the running activity instance if
 * there is one. Other sub-paths are ignored, and this class sends no replies.
 */
package com.draratro.smallwearables.mobile.services;

import android.content.Intent;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.activities.WearActivity;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.mobile.activities.PagerActivity;

public class PagerService extends WearService {
    @Override
    public String getPath() {
        return Constants.MessagePaths.Pager.Base;
    }

    @Override
    public void handleMessage(MessageContext messageContext) {
        final String path = messageContext.getPath();
        
        if (Constants.MessagePaths.Pager.Start.equals(path)) {
            Intent openIntent = new Intent(messageContext.getServiceContext(), PagerActivity.class);
            // NEW_TASK is required when starting an activity from a non-activity context;
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the activity out of the back stack and the
            // recents list.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            openIntent.putExtra(WearActivity.EXTRA_GOOGLE_CLIENT_API_NODE_ID, messageContext.getGoogleApiClientNodeId());
            messageContext.getServiceContext().startActivity(openIntent);
        } else if (Constants.MessagePaths.Pager.Stop.equals(path)) {
            // A Stop that arrives while no instance is running is dropped silently.
            if (PagerActivity.getCurrentInstance() != null) {
                PagerActivity.getCurrentInstance().onStopMessageReceived();
            }
        }
    }
}
