/*
 * Gson target for the search response: a list of entries, each holding an event or a summary.
 * Events carry venue details and a helper that reformats their start date.
 */
package com.draratro.smallwearables.mobile.clients.eventbrite;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventbriteResult {
    public List<EventOrSummary> events;

    public class EventOrSummary {
        public Event event;
        public Summary summary;
    }

    public class Event {
        public String id;
        public String title;
        public String description;
        public String start_date;
        public String end_date;
        public String url;
        public String logo;
        public Venue venue;

        /**
         * Parses start_date as "yyyy-MM-dd HH:mm:ss" in the default time zone, converts it to
         * milliseconds and renders it with Time.format, which takes strftime-style patterns. A
         * string that fails to parse returns defValue.
         */
        public String getFormattedStartDate(String format, String defValue) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = f.parse(this.start_date);
                Time time = new Time();
                time.set(d.getTime());
                return time.format(format);
            }
            catch (ParseException ex) { }
            return defValue;
        }
    }

    public class Venue {
        public String name;
        public String address;
        public String city;
        public String region;
        public String country_code;
        public float longitude;
        public float latitude;
    }

    public class Summary {
        public int total_items;
    }
}
