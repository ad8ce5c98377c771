package com.privotec.mobile.services;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.inject.Singleton;

/**
 * Chartboost interstitials: the game shows a location, and hears that it was cached, is asked
 * whether it may show, and hears that it closed.
 */
@Singleton
public class ChartboostServiceImpl {

	private final ActionUtilsWrapperJni mActionUtils = new ActionUtilsWrapperJni();
	private Activity mActivity;

	/**
	 * Must run before onStart, onStop and showInterstitial, which use the activity and the started
	 * SDK.
	 */
	public void initialized(Activity activity, String appId, String appSignature) {
		mActivity = activity;
		Chartboost.startWithAppId(activity, appId, appSignature);
		Chartboost.setDelegate(new ChartboostDelegate() {
			@Override
			public void didCacheInterstitial(String location) {
				mActionUtils.onChartboostCached(location);
			}

			@Override
			public boolean shouldDisplayInterstitial(String location) {
				// The game's answer decides whether the interstitial is shown; it also learns
				// whether the location has a rewarded video.
				return mActionUtils.onChartboostLoad(location, Chartboost.hasRewardedVideo(location));
			}

			@Override
			public void didCloseInterstitial(String location) {
				mActionUtils.onChartboostClose(location);
			}
		});
	}

	public void onStart() {
		Chartboost.onStart(mActivity);
	}

	public void onStop() {
		Chartboost.onStop(mActivity);
	}

	/**
	 * True when a Chartboost view was open and is now closed.
	 */
	public boolean close() {
		// Meant for back handling: true means the press closed a Chartboost view.
		return Chartboost.onBackPressed();
	}

	public void showInterstitial(String location) {
		Chartboost.showInterstitial(location);
	}
}
