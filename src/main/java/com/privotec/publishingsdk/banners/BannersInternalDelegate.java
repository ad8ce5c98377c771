package com.privotec.publishingsdk.banners;

/**
 * What a banner service reports to the banners.
 */
public interface BannersInternalDelegate {
    /**
     * The service passes itself, so the banners know which one answered.
     */
    void onBannerReady(AdsService adsService);

    void onBannerFailed(AdsService adsService);
}
