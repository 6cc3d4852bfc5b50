/*
 * Searches Eventbrite for future events near a point and gives the caller a flat list of events.
 * The request goes through the base class's Ion helper, which parses the JSON into
 * EventbriteResult. The anonymous callback then unwraps the entries and adapts Ion's two-argument
 * callback to the Response interface.
 */
package com.draratro.smallwearables.mobile.clients.eventbrite;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.draratro.smallwearables.mobile.clients.Client;
import com.draratro.smallwearables.mobile.clients.Response;

import java.util.ArrayList;
import java.util.List;

public class EventbriteClient extends Client {

    private String apiKey;

    public EventbriteClient(Context context, String appName, String appVersion, String apiKey) {
        super(context, appName, appVersion);

        this.apiKey = apiKey;
    }

    public void getEvents(Context context,
                          Double latitude,
                          Double longitude,
                          int withinMiles,
                          String categories,
                          int pageNumber,
                          int pageSize,
                          final Response<List<EventbriteResult.Event>> callback) {
        // categories must be non-null, because toLowerCase runs on it before any request starts. A
        // null latitude or longitude is concatenated as the text "null". The radius is in miles
        // and results are sorted by date.
        String url = "https://www.eventbrite.com/json/event_search"
                + "?app_key=" + apiKey
                + "&latitude=" + latitude
                + "&longitude=" + longitude
                + "&date=Future"
                + "&within=" + withinMiles
                + "&within_unit=M"
                + "&category=" + categories.toLowerCase()
                + "&page=" + pageNumber
                + "&max=" + pageSize
                + "&sort_by=date";

        startRequest(
                context,
                url,
                new TypeToken<EventbriteResult>(){},
                new FutureCallback<com.koushikdutta.ion.Response<EventbriteResult>>() {
                    @Override
                    public void onCompleted(Exception ex, com.koushikdutta.ion.Response<EventbriteResult> response) {
                        try {
                            if (ex != null) {
                                callback.onError(ex);
                            }
                            else {
                                List<EventbriteResult.Event> events = new ArrayList<EventbriteResult.Event>();
                                // A missing result or events list gives an empty list rather than
                                // an error, so the caller gets onCompleted with zero items.
                                if (response != null && response.getResult() != null && response.getResult().events != null) {
                                    // Each entry carries either an event or a summary, and entries
                                    // without an event are skipped.
                                    for (EventbriteResult.EventOrSummary eventOrSummary : response.getResult().events)
                                        if (eventOrSummary.event != null) {
                                            events.add(eventOrSummary.event);
                                        }
                                }
                                callback.onCompleted(events);
                            }
                        } catch (Exception ex2) {
                            callback.onError(ex2);
                        }
                    }
                });
    }
}
