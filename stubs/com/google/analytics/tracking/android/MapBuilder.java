/*
 * Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of a hit (event or
 * exception) that the stand-in EasyTracker logs. Only the members the app calls are here; the
 * parameter names are plain readable names chosen for the log.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the parameters of one analytics hit.
 */
public class MapBuilder {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private MapBuilder() {
	}

	/**
	 * Starts an event hit.
	 * @param category event category
	 * @param action event action
	 * @param label event label; can be null
	 * @param value event value; can be null
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder()
				.put("hitType", "event")
				.put("category", category)
				.put("action", action)
				.put("label", label)
				.put("value", value == null ? null : value.toString());
	}

	/**
	 * Starts an exception hit.
	 * @param description description of the exception
	 * @param fatal whether the exception was fatal; can be null
	 */
	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder()
				.put("hitType", "exception")
				.put("description", description)
				.put("fatal", fatal == null ? null : fatal.toString());
	}

	/**
	 * Returns the parameters of the hit (absent values are left out).
	 */
	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(parameters);
	}

	private MapBuilder put(String name, String value) {
		if (value != null) {
			parameters.put(name, value);
		}
		return this;
	}

}
