package com.mdotm.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

/**
 * Stand-in for the MdotM SDK: a load succeeds, on the main looper, when its request has a
 * non-empty app key. A loaded ad shows as a full-screen solid-colour view until dismiss().
 */
public class MdotMInterstitial {
	private static MdotMInterstitial showing;

	private MdotMAdEventListener listener;
	private boolean loaded;
	private View view;

	public MdotMInterstitial(Activity activity) {
	}

	public void setStyle(int style) {
	}

	public void loadInterstitial(final MdotMAdEventListener listener, MdotMAdRequest request) {
		this.listener = listener;
		final String key = request.getAppKey();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = key != null && !key.isEmpty();
				if (loaded) {
					listener.onReceiveInterstitialAd();
				} else {
					listener.onFailedToReceiveInterstitialAd();
				}
			}
		});
	}

	/** Shows the ad if it was loaded; does nothing otherwise. */
	public void showInterstitial(final Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!loaded || showing == MdotMInterstitial.this) {
					return;
				}
				listener.willShowInterstitial();
				view = new View(activity);
				view.setBackgroundColor(Color.DKGRAY);
				activity.addContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				showing = MdotMInterstitial.this;
				listener.didShowInterstitial();
			}
		});
	}

	/** Test hook: the interstitial on screen, or null. */
	public static MdotMInterstitial getShowing() {
		return showing;
	}

	/** Test hook, the user closing the ad: removes it and reports onInterstitialDismiss. */
	public void dismiss() {
		if (showing != this) {
			return;
		}
		showing = null;
		((ViewGroup) view.getParent()).removeView(view);
		listener.onInterstitialDismiss();
	}
}
