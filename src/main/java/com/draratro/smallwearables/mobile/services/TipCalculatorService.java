/*
 * Claims the tip calculator message path but does nothing with any message there, so such requests
 * get no reply.
 */
package com.draratro.smallwearables.mobile.services;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;

public class TipCalculatorService extends WearService {
    @Override
    public String getPath() {
        return Constants.MessagePaths.TipCalculator.Base;
    }

    @Override
    public void handleMessage(MessageContext messageContext) {
    }
}
