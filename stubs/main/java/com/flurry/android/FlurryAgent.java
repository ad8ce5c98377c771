package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: it keeps the session and every event it was sent, in
 * the form "event {params} timed" or "end event", for runs and tests to read.
 */
public class FlurryAgent {

	private static String sSessionKey;
	private static int sPageViews;
	private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Ignored here: events are still recorded after setLogEvents(false), unlike Flurry.
	 */
	public static void setLogEvents(boolean logEvents) {
	}

	public static void onStartSession(Context context, String key) {
		sSessionKey = key;
	}

	public static void onEndSession(Context context) {
		sSessionKey = null;
	}

	public static void onPageView() {
		sPageViews++;
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		sEvents.add(eventName + " " + parameters + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventName) {
		sEvents.add("end " + eventName);
	}

	/** The key of the open session, null when none is open. */
	public static String getSessionKey() {
		return sSessionKey;
	}

	public static int getPageViews() {
		return sPageViews;
	}

	public static List<String> getEvents() {
		return sEvents;
	}
}
