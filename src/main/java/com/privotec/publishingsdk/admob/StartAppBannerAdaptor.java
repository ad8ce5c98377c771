/*
 * Bridges a mediation custom-event banner request to a StartApp banner: it optionally initialises
 * the StartApp SDK from the server parameter, wraps a BannerStandard in a RelativeLayout sized to
 * the requested AdSize, and hands that layout to the mediation listener only when a separate
 * native ad load succeeds, reporting failure otherwise.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.nativead.StartAppNativeAd;

public class StartAppBannerAdaptor implements CustomEventBanner{
	private BannerStandard mBanner;

	@Override
	public void destroy() {
		if (mBanner != null) {
			mBanner.destroyDrawingCache();
		}
		
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest request, Object customEventExtra) {
		
		 // An absent or empty parameter fails the request at once, before any view is built.
		 if (serverParameter == null || serverParameter.isEmpty()) {
	            listener.onFailedToReceiveAd();
	            return;
	        }

	       	// For "a;b" the SDK is initialised with "b" first and "a" second, the reverse of their
	       	// order in the string; any other shape or an empty part skips initialisation but the
	       	// ad is still loaded.
	       	String[] params = serverParameter.split(";");
	        
		 
	        if(params.length == 2){
		        if (params[0].length() > 0 && params[1].length() > 0){
		        	StartAppSDK.init(activity, params[1], params[0], false);
		        }
	        }
		
		
		StartAppNativeAd startAppNativeAd = new StartAppNativeAd(activity);
		
        mBanner = new BannerStandard(activity, true);
       
        // One pixel is added to the height, so a 50-pixel size gives a 51-pixel layout, and the
        // same params object is shared by the banner and its wrapper.
        RelativeLayout.LayoutParams adParams =
        		new RelativeLayout.LayoutParams(adSize.getWidthInPixels(activity), 
        										(adSize.getHeightInPixels(activity) + 1));
        mBanner.setLayoutParams(adParams);
		final RelativeLayout layout = new RelativeLayout(activity);
		layout.setLayoutParams(adParams);
		layout.addView(mBanner);
		
		// The outcome of this native ad load alone decides whether the wrapper layout is delivered
		// or a failure is reported.
		startAppNativeAd.loadAd(new AdEventListener() {
			
			@Override
			public void onReceiveAd(Ad ad) {
				listener.onReceivedAd(layout);
				
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad) {
				listener.onFailedToReceiveAd();
				
			}
		});
	}

	

}
