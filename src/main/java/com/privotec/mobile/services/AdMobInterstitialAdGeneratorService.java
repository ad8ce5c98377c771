package com.privotec.mobile.services;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AdMob interstitials for the game: requested and loaded on the UI thread, reported when loaded,
 * shown when asked, and reported when closed.
 */
public class AdMobInterstitialAdGeneratorService extends InterstitialAdGeneratorService {

	InterstitialAd mInterstitial;

	public AdMobInterstitialAdGeneratorService(Activity activity, String adUnitId) {
		mActivity = activity;
		mInterstitialAdKey = adUnitId;
		mInterstitial = new InterstitialAd(activity);
		mInterstitial.setAdUnitId(adUnitId);
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Clearing the flag lets requestInterstitialAd start a new load.
				mWaitingForInterstitialAd = false;
				mActionUtilsWrapperJni.onInterstitialAdReceived(true);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load is not reported to the game; only the flag is cleared, so a later
				// request can try again.
				mWaitingForInterstitialAd = false;
			}

			@Override
			public void onAdClosed() {
				mActionUtilsWrapperJni.onInterstitialAdClose();
			}
		});
	}

	@Override
	public boolean requestInterstitialAd() {
		// One load at a time: a request while one is pending returns false and starts nothing.
		if (mWaitingForInterstitialAd) {
			return false;
		}
		mWaitingForInterstitialAd = true;
		mActivity.runOnUiThread(new LoadAdRunnable(this));
		return true;
	}

	@Override
	public void showInterstitialAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Asking to show before the ad has loaded does nothing, and the game is not told.
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
			}
		});
	}

	/**
	 * The entries of a JSON array, e.g. ["a","b"]; none when the text is not one.
	 */
	static Set<String> jsonArrayStringToSetArray(String jsonArray) {
		Set<String> set = new LinkedHashSet<String>();
		try {
			JSONArray array = new JSONArray(jsonArray);
			for (int i = 0; i < array.length(); i++) {
				// Duplicates are dropped, and the LinkedHashSet keeps the first-seen order.
				set.add(array.getString(i));
			}
		} catch (JSONException e) {
			// On bad JSON the entries read so far are returned, possibly none.
			e.printStackTrace();
		}
		return set;
	}
}
