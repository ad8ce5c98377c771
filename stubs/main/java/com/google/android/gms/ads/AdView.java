package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK: a placeholder banner ("Ad" on a solid colour) that loads, on the
 * main looper, when it has an ad unit id and fails without one; a tap opens the ad.
 */
public class AdView extends TextView {
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0, 96, 160));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onAdOpened();
			}
		});
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// No unit id gives no fill here; AdMob throws IllegalStateException instead.
				if (adUnitId != null && !adUnitId.isEmpty()) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}
}
