package com.startapp.android.publish;

/**
 * Stand-in for the StartApp SDK: callbacks for an ad load.
 */
public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
