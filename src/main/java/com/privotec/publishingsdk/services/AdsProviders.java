package com.privotec.publishingsdk.services;

import android.view.View;

/**
 * One banner ad network, as RealAdsService drives it.
 */
public interface AdsProviders {
    /**
     * The delegate given here hears this network's requests and taps.
     */
    View createAdView(AdsProvidersDelegate delegate);

    int getHeight();

    int getWidth();

    void requestAd();

    void setAdKey(String adKey);
}
