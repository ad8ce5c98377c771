package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

/**
 * What a full-screen ad network reports about an ad location.
 */
public interface LocationInternalDelegate {
    void onLocationLoaded(String location, InterstitialsAdsProviders provider);

    /**
     * error is the network's own code; RewardedAdsServiceImpl ignores it and tries the next
     * provider.
     */
    void onLocationFailed(String location, int error, InterstitialsAdsProviders provider);

    void onClosed(String location, InterstitialsAdsProviders clicked);
}
