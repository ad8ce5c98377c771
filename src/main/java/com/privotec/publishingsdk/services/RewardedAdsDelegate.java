package com.privotec.publishingsdk.services;

/**
 * What the app hears of the rewarded ads.
 */
public interface RewardedAdsDelegate {
    /**
     * RewardedAdsServiceImpl calls adShouldReward right before adDidClose on each close.
     */
    void adDidClose();

    void adIsNotReady();

    void adIsReady();

    void adShouldNotReward();

    void adShouldReward();

    void adWillShow();
}
