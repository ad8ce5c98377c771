package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK's logger: writes to android.util.Log.
 */
public class Log {

	public static void e(String message) {
		android.util.Log.e("GAV2", message);
	}
}
