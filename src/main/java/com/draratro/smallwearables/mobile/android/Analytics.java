/*
 * Sends analytics events and non-fatal exception reports through EasyTracker, but only when the
 * app's analytics preference is on. The preference is read on the first call of either method and
 * cached in a static field, so later changes to it are not seen. logEvent stores its context, and
 * logError uses that stored context because it takes none of its own.
 */
package com.draratro.smallwearables.mobile.android;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;

public class Analytics {

    /**
     * Null until the preference is first loaded; after that it holds the cached setting for the
     * life of the class.
     */
    private static Boolean isEnabled;
    /**
     * Context from the most recent logEvent call; logError relies on it.
     */
    private static Context lastContext;

    public static void logEvent(Context context, String category, String action) {
        try {
            lastContext = context;

            if (isEnabled == null) {
                // Load preferences
                Preferences.load(context);
                isEnabled = Preferences.App.getAnalyticsEnabled();
            }

            if(isEnabled) {
                EasyTracker.getInstance(context).send(MapBuilder
                        .createEvent(category, action, null, null)
                        .build()
                );
            }
        }
        catch(Exception ex) {
            // Exceptions are logged here rather than thrown, so an analytics problem does not
            // reach the caller.
            Logger.error("Error logging analytics event.", ex);
        }
    }

    /**
     * Reports a throwable as a non-fatal exception hit; anything thrown inside is swallowed
     * without logging.
     */
    public static void logError(Throwable ex) {
        try {
            if (isEnabled == null) {
                // Load preferences
                Preferences.load(lastContext);
                isEnabled = Preferences.App.getAnalyticsEnabled();
            }

            if(isEnabled)
            {
                EasyTracker.getInstance(lastContext).send(MapBuilder
                        .createException(
                                new StandardExceptionParser(lastContext, null).getDescription(Thread.currentThread().getName(), ex), // Description built from the current thread name and the exception.
                                false) // false indicates a non-fatal exception
                        .build()
                );
            }

        }
        catch(RuntimeException ex2) {
            // Do nothing.
        }
        catch(Throwable ex3) {
            // Do nothing.
        }
    }
}
