package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for the AdMob SDK: how a custom-event banner reports its result.
 */
public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();
}
