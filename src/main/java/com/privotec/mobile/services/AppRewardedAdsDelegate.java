/*
 * Passes rewarded-ad callbacks from the publishing SDK to the native side, one call per event,
 * each through a new RewardedAdsDelegateWrapperJni. Closing the ad first restores the activity's
 * orientation to the one chosen at construction, then tells the native side. All other callbacks
 * are passed on without any local work.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.privotec.publishingsdk.services.RewardedAdsDelegate;

public class AppRewardedAdsDelegate implements RewardedAdsDelegate {

	private static final String TAG = AppRewardedAdsDelegate.class.getSimpleName();
	private Activity mainActivity;
	/**
	 * Must be non-null, because adDidClose unboxes it to choose landscape or portrait.
	 */
	private Boolean mIsLandscape; 
	
	public AppRewardedAdsDelegate(Activity activity, Boolean isLandscape) {
		mainActivity = activity;
		mIsLandscape = isLandscape;
	}
	
	
	@Override
	public void adDidClose() {
		// The orientation is set before the native side is told the ad closed, so the activity is
		// back in its fixed orientation by then.
		if(mIsLandscape) {
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);						
		} else {
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}
		
		// A new wrapper is created on each call. This class keeps no wrapper between callbacks.
		RewardedAdsDelegateWrapperJni lRewardedAdsDelegateWrapperJni = new RewardedAdsDelegateWrapperJni();
		lRewardedAdsDelegateWrapperJni.adDidClose();
	}

	@Override
	public void adIsNotReady() {
		RewardedAdsDelegateWrapperJni lRewardedAdsDelegateWrapperJni = new RewardedAdsDelegateWrapperJni();
		lRewardedAdsDelegateWrapperJni.adIsNotReady();		
	}

	@Override
	public void adIsReady() {
		RewardedAdsDelegateWrapperJni lRewardedAdsDelegateWrapperJni = new RewardedAdsDelegateWrapperJni();
		lRewardedAdsDelegateWrapperJni.adIsReady();		
	}

	@Override
	public void adShouldNotReward() {
		RewardedAdsDelegateWrapperJni lRewardedAdsDelegateWrapperJni = new RewardedAdsDelegateWrapperJni();
		lRewardedAdsDelegateWrapperJni.adShouldNotReward();				
	}

	@Override
	public void adShouldReward() {
		RewardedAdsDelegateWrapperJni lRewardedAdsDelegateWrapperJni = new RewardedAdsDelegateWrapperJni();
		lRewardedAdsDelegateWrapperJni.adShouldReward();				
	}

	@Override
	public void adWillShow() {
		RewardedAdsDelegateWrapperJni lRewardedAdsDelegateWrapperJni = new RewardedAdsDelegateWrapperJni();
		lRewardedAdsDelegateWrapperJni.adWillShow();				
	}
	
}
