/*
 * Supplies banner ads through the MdotM SDK under the publishing SDK's AdsProviders contract.
 * createAdView stores the delegate, creates an empty RelativeLayout container and picks width,
 * height and MdotM size from Utils.calculateBannerSize. requestAd must come after it, since it
 * adds a new MdotMAdView to that container and requests the chosen size. Load callbacks are moved
 * onto the UI thread, where the previously tracked ad view is removed from the container, the new
 * one becomes mAdView and the delegate hears of success or failure; banner clicks are passed on as
 * bannerTapped.
 */
package com.privotec.publishingsdk.adsproviders.mdotm;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class MdotMAdsProviders implements AdsProviders {
	static final String TAG = MdotMAdsProviders.class.getSimpleName();
	private String mBannerSize;
	Activity mActivity;
	private String mAdKey;
	RelativeLayout mView;
	private int mHeight;
	private int mWidth;
	private String mOrientation;
	AdsProvidersDelegate mDelegate;
	/**
	 * View from the most recent completed request; the next completion removes it from mView
	 * before replacing it.
	 */
	MdotMAdView 		mAdView;
	
	public MdotMAdsProviders(Activity activity, String adKey, String orientation) {
		mAdKey = adKey;
		mActivity = activity;
		mOrientation = orientation;
	}

	@Override
	public void setAdKey(String adKey) {
		mAdKey = adKey;
	}

	@Override
	public View createAdView(AdsProvidersDelegate delegate) {
		mDelegate = delegate;
		mView = new RelativeLayout(mActivity); 
		
		// The medium case reports a width of 480 while requesting the 468x60 size, and every size
		// other than medium or large falls back to 320x50.
		switch (Utils.calculateBannerSize(mActivity, mOrientation)){
		case BannerSizeMedium:
			mWidth = 480;
			mHeight = 60;
			mBannerSize = MdotMAdSize.BANNER_468_60;
			break;
		case BannerSizeLarge:
			mWidth = 728;
			mHeight = 90;
			mBannerSize = MdotMAdSize.BANNER_728_90;
			break;
		default:
			mWidth = 320;
			mHeight = 50;
			mBannerSize = MdotMAdSize.BANNER_320_50;
			break;
		}
		return mView;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public void requestAd() {
		// Each call adds a fresh view to the container, so the earlier view stays attached until
		// this request's callback removes it.
		final MdotMAdView view = new MdotMAdView(mActivity);
		mView.addView(view);

		MdotMAdRequest request = new MdotMAdRequest();
        request.setAppKey(mAdKey);
        request.setAdSize(mBannerSize);
        request.setEnableCaching(true);
        //Set refresh interval to 0 to disable auto refresh
        request.setAdRefreshInterval(0);
		

        view.loadBannerAd(new MdotMAdEventListener() {

			@Override
			public void onReceiveBannerAd() {
                // Callbacks may arrive off the main thread; both branches run the same steps, so
                // view changes and the delegate call always happen on the UI thread.
                if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                    Log.d(TAG, "onReceiveBannerAd");
                    if (mAdView != null){
                        Log.v(TAG, "view removed");
                        mView.removeView(mAdView);
                    }
                    mAdView = view;
                    mDelegate.requestCompleted();
                }
                else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onReceiveBannerAd");
                            if (mAdView != null){
                                Log.v(TAG, "view removed");
                                mView.removeView(mAdView);
                            }
                            mAdView = view;
                            mDelegate.requestCompleted();
                        }
                    });
                }
			}

			@Override
			public void onReceiveInterstitialAd() {
				
			}

			@Override
			public void onFailedToReceiveInterstitialAd() {
				
			}

			@Override
			public void onLeaveApplicationFromBanner() {
				
			}

			@Override
			public void onLeaveApplicationFromInterstitial() {
				
			}

			@Override
			public void didShowInterstitial() {
				
			}

			@Override
			public void willShowInterstitial() {
				
			}

			@Override
			public void onDismissScreen() {
				
			}

			@Override
			public void onFailedToReceiveBannerAd() {
                if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                    Log.d(TAG, "requestFailed");
                    if (mAdView != null){
                        Log.v(TAG, "view removed");
                        mView.removeView(mAdView);
                    }
                    // On failure the new view still replaces the tracked one and stays in the
                    // container until the next completion removes it.
                    mAdView = view;
                    mDelegate.requestFailed();
                }
                else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "requestFailed");
                            if (mAdView != null){
                                Log.v(TAG, "view removed");
                                mView.removeView(mAdView);
                            }
                            mAdView = view;
                            mDelegate.requestFailed();
                        }
                    });
                }
				
			}

			@Override
			public void onBannerAdClick() {
				// Clicks are forwarded on whatever thread the SDK calls back on, with no switch to
				// the UI thread.
				Log.v(TAG, "onBannerAdClick");
				mDelegate.bannerTapped();
			}

			@Override
			public void onInterstitialAdClick() {
				
			}

			@Override
			public void onInterstitialDismiss() {
				
			}
        }, request);
	}

}
