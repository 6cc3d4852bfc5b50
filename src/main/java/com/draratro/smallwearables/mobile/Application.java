/*
 * Sets up process-wide services when the app starts: it initializes Storage with the application
 * context, turns on file logging, and passes the exception of each error reported to the Logger
 * listener on to Analytics.
 */
package com.draratro.smallwearables.mobile;

import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.Storage;
import com.draratro.smallwearables.mobile.android.Analytics;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // A failure in any step is logged instead of thrown, so the app still starts, but the
        // steps after the failing one are skipped.
        try {
            Storage.init(getApplicationContext());
            Logger.setWriteToFile(true);
            Logger.setErrorLoggedListener(new Logger.ErrorLoggedListener() {
                @Override
                public void onErrorLogged(String message, Throwable ex) {
                    Analytics.logError(ex);
                }
            });
        } catch (Exception ex) {
            Logger.error("Error initializing application.", ex);
        }
    }
}
