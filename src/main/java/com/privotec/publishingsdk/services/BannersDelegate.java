package com.privotec.publishingsdk.services;

/**
 * What the app hears of the banners.
 */
public interface BannersDelegate {
    void onBannerConfigurationUpdate();

    void onBannerFailed();

    void onBannerShown();
}
