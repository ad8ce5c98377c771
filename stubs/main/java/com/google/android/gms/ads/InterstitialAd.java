package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK: a full-screen ad that loads, on the main looper, when it has an ad
 * unit id, shows a plain placeholder, and closes when the user (a test) closes it.
 */
public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private AdRequest request;
	private boolean loaded;
	private View shown;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = adUnitId != null && !adUnitId.isEmpty();
				if (loaded) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// Shows even when not loaded, unlike AdMob, which then shows nothing.
		TextView ad = new TextView(context);
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0, 96, 160));
		((Activity) context).addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shown = ad;
		loaded = false;
	}

	/** The request it was last loaded with. */
	public AdRequest getRequest() {
		return request;
	}

	public boolean isShowing() {
		return shown != null;
	}

	/** The user closes the ad. */
	public void close() {
		((ViewGroup) shown.getParent()).removeView(shown);
		shown = null;
		listener.onAdClosed();
	}
}
