package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK: what it reports about an interstitial location.
 */
public interface ChartboostDelegate {
	void didCacheInterstitial(String location);

	boolean shouldDisplayInterstitial(String location);

	void didCloseInterstitial(String location);
}
