package com.privotec.publishingsdk.services;

/**
 * Ads that the player watches for a reward.
 */
public interface RewardedAdsService {
    /**
     * In RewardedAdsServiceImpl, this is true from a load until the shown ad closes.
     */
    boolean isAdReady();

    void showAd();
}
