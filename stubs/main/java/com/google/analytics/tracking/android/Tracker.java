package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Google Analytics tracker: it keeps what it was sent, one line a hit, for runs
 * and tests to read.
 */
public class Tracker {

	private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

	public void sendView(String screenName) {
		hits.add("view " + screenName);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hits.add("event " + category + " " + action + " " + label + " " + value);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		// The interval is left out of the recorded line.
		hits.add("timing " + category + " " + name + " " + label);
	}

	public List<String> getHits() {
		return hits;
	}
}
