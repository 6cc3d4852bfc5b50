/*
 * Supplies the phone-side message handlers to the shared listener base class and logs analytics
 * before each handler is called.
 */
package com.draratro.smallwearables.mobile.services;

import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.mobile.android.Analytics;

import java.util.ArrayList;
import java.util.List;

public class WearableListenerService
        extends com.draratro.smallwearables.common.services.WearableListenerService {
    @Override
    protected List<WearService> onCreateServices() {
        ArrayList<WearService> services = new ArrayList<>();

        services.add(new AndroidSettingsService());
        services.add(new PagerService());
        services.add(new PhotosService());
        services.add(new TaskerService());
        services.add(new TipCalculatorService());
        services.add(new TwitterService());

        return services;
    }

    @Override
    protected void onPreServiceCall(WearService service, MessageContext messageContext) {
        // Two events are logged: one counts calls per service path, and the other counts each
        // message path under that service's own category.
        Analytics.logEvent(this, "Service", service.getPath());
        Analytics.logEvent(this, "Service - " + service.getPath(), messageContext.getPath());
    }
}
