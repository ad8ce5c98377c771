/*
 * Forwards rewarded-ad readiness checks and show requests to the RewardedAdsService obtained from
 * the ServiceManager singleton. isAdReady returns false, and showAd does nothing, when either the
 * manager or the service is null.
 */
package com.privotec.mobile.services;

import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RewardedAdsService;

@Singleton
public class RewardedAdsServiceBridge {
	public boolean isAdReady() {
		boolean result = false;

		ServiceManager manager = ServiceManager.instance();

		if (manager != null) {
			RewardedAdsService rewardedAdsService = manager.getRewardedAdsService(); 
			if (rewardedAdsService != null) {
				result = rewardedAdsService.isAdReady();
			}
		}

		return result;
	}

	public void showAd() {
		ServiceManager manager = ServiceManager.instance();

		if (manager != null) {
			RewardedAdsService rewardedAdsService = manager.getRewardedAdsService(); 
			if (rewardedAdsService != null) {
				rewardedAdsService.showAd();
			}
		}
	}
}
