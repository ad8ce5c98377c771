package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK: one tracker per id.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	/**
	 * The context argument is ignored here, unlike the real SDK, which uses it for setup.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String id) {
		Tracker tracker = trackers.get(id);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(id, tracker);
		}
		return tracker;
	}
}
