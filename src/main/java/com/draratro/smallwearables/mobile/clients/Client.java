/*
 * Base for HTTP clients that stores an "appName / appVersion" user agent and runs Ion GET
 * requests, parsing the body into the given type and passing the full response to a callback.
 */
package com.draratro.smallwearables.mobile.clients;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public abstract class Client {
    private String userAgent;

    protected Client(Context context, String appName, String appVersion) {
        this.userAgent = appName + " / " + appVersion;
    }

    protected String getUserAgent() {
        return userAgent;
    }

    protected <T> void startRequest(Context context, String url, TypeToken<T> callbackType, final FutureCallback<com.koushikdutta.ion.Response<T>> callback) {
        try {
            Ion.with(context, url)
                    .userAgent(getUserAgent())
                    .as(callbackType)
                    .withResponse()
                    .setCallback(callback);
        } catch (Exception ex) {
            // Errors thrown while building the request reach the same callback with a null
            // response, so callers handle both failure paths in one place.
            callback.onCompleted(ex, null);
        }
    }
}
