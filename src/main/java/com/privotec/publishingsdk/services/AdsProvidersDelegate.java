package com.privotec.publishingsdk.services;

/**
 * What a banner ad network reports about its requests and taps.
 */
public interface AdsProvidersDelegate {
    void requestCompleted();

    void requestFailed();

    void bannerTapped();
}
