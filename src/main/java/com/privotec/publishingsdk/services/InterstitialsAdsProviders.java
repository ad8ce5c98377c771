package com.privotec.publishingsdk.services;

/**
 * One full-screen ad network.
 */
public interface InterstitialsAdsProviders {
    void show();

    /**
     * RewardedAdsServiceImpl ignores this result and waits for the LocationInternalDelegate
     * callbacks.
     */
    boolean cacheAd();

    void stopAds();
}
