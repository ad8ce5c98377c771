package com.mdotm.android.model;

/**
 * Stand-in for the MdotM SDK: request settings, handed to the load calls of the views.
 */
public class MdotMAdRequest {
	private String appKey;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAdSize(String adSize) {
	}

	public void setEnableCaching(boolean enableCaching) {
	}

	public void setAdRefreshInterval(int seconds) {
	}

	public void setVidSupport(String vidSupport) {
	}

	public String getAppKey() {
		return appKey;
	}
}
