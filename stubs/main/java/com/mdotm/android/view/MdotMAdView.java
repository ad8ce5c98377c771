package com.mdotm.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

/**
 * Stand-in for the MdotM SDK: a placeholder banner ("Ad" on a solid colour). A load succeeds,
 * on the main looper, when its request has a non-empty app key; a click on a loaded banner
 * reports onBannerAdClick.
 */
public class MdotMAdView extends TextView {

	public MdotMAdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
	}

	public void loadBannerAd(final MdotMAdEventListener listener, MdotMAdRequest request) {
		final String key = request.getAppKey();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (key == null || key.isEmpty()) {
					listener.onFailedToReceiveBannerAd();
					return;
				}
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onBannerAdClick();
					}
				});
				listener.onReceiveBannerAd();
			}
		});
	}
}
