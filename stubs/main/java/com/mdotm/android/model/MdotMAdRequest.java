package com.mdotm.android.model;

/**
 * Stand-in for the MdotM SDK: request settings. The views never receive the request, so the
 * last app key set is kept statically for them to check.
 */
public class MdotMAdRequest {
	private static String lastAppKey;

	public void setAppKey(String appKey) {
		lastAppKey = appKey;
	}

	public void setAdSize(String adSize) {
	}

	public void setEnableCaching(boolean enableCaching) {
	}

	public void setAdRefreshInterval(int seconds) {
	}

	public void setVidSupport(String vidSupport) {
	}

	/** The app key of the last setAppKey call on any request, or null. */
	public static String getLastAppKey() {
		return lastAppKey;
	}
}
