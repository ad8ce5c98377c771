package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp SDK: init records whether the last call had two non-empty ids.
 */
public class StartAppSDK {
	private static boolean initialized;

	public static void init(Activity activity, String devId, String appId, boolean returnAds) {
		initialized = devId != null && !devId.isEmpty() && appId != null && !appId.isEmpty();
	}

	/** Test hook: true when the last init call had two non-empty ids. */
	public static boolean isInitialized() {
		return initialized;
	}
}
