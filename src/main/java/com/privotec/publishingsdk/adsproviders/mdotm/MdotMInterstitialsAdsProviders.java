/*
 * Loads and shows MdotM interstitial ads and reports their lifecycle to a
 * LocationInternalDelegate. cacheAd builds a request with the stored key, creates a new
 * MdotMInterstitial and starts loading it. Success, failure and dismissal come back asynchronously
 * through the listener, always with a null first argument. show displays the interstitial created
 * by the latest cacheAd, so it must not be called before cacheAd.
 */
package com.privotec.publishingsdk.adsproviders.mdotm;

import android.app.Activity;
import android.util.Log;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.view.MdotMInterstitial;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class MdotMInterstitialsAdsProviders implements InterstitialsAdsProviders {
	static final String TAG = MdotMInterstitialsAdsProviders.class.getSimpleName();
	private String mAdKey;
	LocationInternalDelegate mDelegate;
	/**
	 * Tracks whether the current interstitial was clicked: it is reset when the ad is shown and
	 * read when it is dismissed.
	 */
	boolean mAdWasClicked;
	private Activity mActivity;
	private MdotMInterstitial mInterstitial;

	public MdotMInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate delegate) {
		Log.v(TAG, "interstitial create MdotMInterstitialsAdsProviders: " + adKey);
		mAdKey = adKey;
		mDelegate = delegate;
		mActivity = activity;
	}
	
	@Override
	public void show() {
		mInterstitial.showInterstitial(mActivity);
	}
	
	 @Override
	    public boolean cacheAd() {
	       
			MdotMAdRequest request = new MdotMAdRequest();
            request.setVidSupport("1");
	        request.setAppKey(mAdKey);

	        mInterstitial = new MdotMInterstitial(mActivity);
	        mInterstitial.setStyle(1);

	        mInterstitial.loadInterstitial(new MdotMAdEventListener() {

				@Override
				public void onReceiveBannerAd() {
					
				}

				@Override
				public void onReceiveInterstitialAd() {
					Log.v(TAG,"interstitial complete");
					mDelegate.onLocationLoaded(null, MdotMInterstitialsAdsProviders.this);
				}

				@Override
				public void onFailedToReceiveInterstitialAd() {
					Log.v(TAG,"interstitial failed");
					mDelegate.onLocationFailed(null,PublishingSDKErrors.PSDK_CORE_BASE_ERROR,MdotMInterstitialsAdsProviders.this);
				}

				@Override
				public void onLeaveApplicationFromBanner() {
					
				}

				@Override
				public void onLeaveApplicationFromInterstitial() {
					Log.v(TAG, "onLeaveApplicationFromInterstitial");
				}

				@Override
				public void didShowInterstitial() {
					Log.v(TAG, "didShowInterstitial");
					mAdWasClicked = false;
				}

				@Override
				public void willShowInterstitial() {
					Log.v(TAG, "willShowInterstitial");
				}

				@Override
				public void onDismissScreen() {
					
				}

				@Override
				public void onFailedToReceiveBannerAd() {
					
				}

				@Override
				public void onBannerAdClick() {
					
				}

				@Override
				public void onInterstitialAdClick() {
					Log.v(TAG, "interstitial onInterstitialAdClick" );
					mAdWasClicked = true;
				}

				@Override
				public void onInterstitialDismiss() {
					Log.v(TAG, "interstitial close mAdWasClicked: " + mAdWasClicked );
					// The provider is passed to onClosed only if a click happened after the ad was
					// shown; otherwise null is passed.
					mDelegate.onClosed(null,mAdWasClicked?MdotMInterstitialsAdsProviders.this:null);				}
	        }, request);
	        
	        // True only means the load was started; the result reaches the delegate later through
	        // onLocationLoaded or onLocationFailed.
	        return true;
	    }

	@Override
	public void stopAds() {
		
	}

}
