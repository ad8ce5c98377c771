package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK. Once started with an app id and signature, showing a location
 * first caches its interstitial (on the main looper), then asks the delegate, and shows a plain
 * full-screen placeholder; the back button closes it.
 */
public class Chartboost {
	private static Activity sActivity;
	private static String sAppId;
	private static boolean sStarted;
	private static ChartboostDelegate sDelegate;
	private static final Set<String> sCached = new HashSet<String>();
	private static View sShown;
	private static String sShownLocation;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sActivity = activity;
		sAppId = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty() ? appId : null;
		sCached.clear();
		sShown = null;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void onStart(Activity activity) {
		sStarted = true;
	}

	public static void onStop(Activity activity) {
		sStarted = false;
	}

	/** The app id it was started with, null when its ids were missing. */
	public static String getAppId() {
		return sAppId;
	}

	public static boolean isStarted() {
		return sStarted;
	}

	/**
	 * Always false in this stub, unlike Chartboost, which answers whether a rewarded video is
	 * cached for the location.
	 */
	public static boolean hasRewardedVideo(String location) {
		return false;
	}

	public static void showInterstitial(final String location) {
		if (sAppId == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sCached.add(location)) {
					sDelegate.didCacheInterstitial(location);
				}
				if (sShown == null && sDelegate.shouldDisplayInterstitial(location)) {
					TextView ad = new TextView(sActivity);
					ad.setText("Chartboost");
					ad.setTextColor(Color.WHITE);
					ad.setBackgroundColor(Color.rgb(40, 120, 40));
					sActivity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					sShown = ad;
					sShownLocation = location;
				}
			}
		});
	}

	/** True when an interstitial was open and is now closed. */
	public static boolean onBackPressed() {
		if (sShown == null) {
			return false;
		}
		((ViewGroup) sShown.getParent()).removeView(sShown);
		sShown = null;
		sDelegate.didCloseInterstitial(sShownLocation);
		return true;
	}
}
