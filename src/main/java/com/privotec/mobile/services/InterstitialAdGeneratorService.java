/*
 * Forwards interstitial ad calls to an optional delegate of the same type, set through
 * setDelegate, so a subclass can supply the real behaviour. Without a delegate,
 * requestInterstitialAd returns false and the other calls do nothing.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

@Singleton
public class InterstitialAdGeneratorService{
	protected Activity mActivity = null;
	protected boolean mWaitingForInterstitialAd = false;
	public InterstitialAdGeneratorService mDelegate = null;
	public String mInterstitialAdKey;
	protected ActionUtilsWrapperJni mActionUtilsWrapperJni = null;
	
	public void onResume() {
		if (mDelegate != null) {
			mDelegate.onResume();
		}
	}

	public boolean requestInterstitialAd(){
		if (mDelegate != null){
			return mDelegate.requestInterstitialAd();
		}
		return false;
	}
	
	public void setDelegate(InterstitialAdGeneratorService delegate)
	{
		mDelegate = delegate;
	}
	
	public InterstitialAdGeneratorService(){
		// Each instance creates its own ActionUtilsWrapperJni.
		mActionUtilsWrapperJni = new ActionUtilsWrapperJni();
	}
	
	public void showInterstitialAd(){
		if (mDelegate != null){
			mDelegate.showInterstitialAd();
		}
	}
}
