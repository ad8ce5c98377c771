package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;

/**
 * Stand-in for the StartApp SDK: a load succeeds, on the main looper, only once the SDK was
 * initialised.
 */
public class StartAppNativeAd {

	public StartAppNativeAd(Context context) {
	}

	public void loadAd(final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (StartAppSDK.isInitialized()) {
					listener.onReceiveAd(new Ad());
				} else {
					listener.onFailedToReceiveAd(new Ad());
				}
			}
		});
	}
}
