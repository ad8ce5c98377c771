package com.mdotm.android.listener;

/**
 * Stand-in for the MdotM SDK: banner and interstitial callbacks.
 */
public interface MdotMAdEventListener {
	void onReceiveBannerAd();

	void onFailedToReceiveBannerAd();

	void onBannerAdClick();

	void onLeaveApplicationFromBanner();

	void onDismissScreen();

	void onReceiveInterstitialAd();

	void onFailedToReceiveInterstitialAd();

	void willShowInterstitial();

	void didShowInterstitial();

	void onInterstitialAdClick();

	void onInterstitialDismiss();

	void onLeaveApplicationFromInterstitial();
}
