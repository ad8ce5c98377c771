/*
 * Banner service whose provider wraps an AdMob AdView. createAdView picks the ad size from the
 * screen's banner size class, makes the view, sets its ad unit and maps AdMob's listener callbacks
 * onto the delegate; requestAd then loads an ad. The size getters, requestAd and setAdKey all use
 * mAdSize or mAdView, so createAdView must run before any of them.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

/**
 * A banner service around an AdMob banner.
 */
public class AdMobAdsService extends RealAdsService {

    public AdMobAdsService(boolean[] connectivity, String adKey, String name, String orientation) {
        // No provider class name is passed, because createProvider is overridden here and builds
        // the AdMob provider directly.
        super(connectivity, adKey, null, name, orientation);
    }

    @Override
    protected AdsProviders createProvider(final Activity activity) {
        return new AdsProviders() {
            private AdView mAdView;
            private AdSize mAdSize;

            @Override
            public View createAdView(final AdsProvidersDelegate delegate) {
                // Large maps to LEADERBOARD and medium to FULL_BANNER; any other size class gets
                // the standard BANNER.
                switch (Utils.calculateBannerSize(activity, mOrientation)) {
                    case BannerSizeLarge:
                        mAdSize = AdSize.LEADERBOARD;
                        break;
                    case BannerSizeMedium:
                        mAdSize = AdSize.FULL_BANNER;
                        break;
                    default:
                        mAdSize = AdSize.BANNER;
                        break;
                }
                mAdView = new AdView(activity);
                mAdView.setAdSize(mAdSize);
                // This calls the provider's own setAdKey, which needs mAdView, so it must follow
                // the view's creation.
                setAdKey(mAdkey);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        delegate.requestCompleted();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        delegate.requestFailed();
                    }

                    @Override
                    public void onAdOpened() {
                        // An opened ad counts as a tap, which RealAdsService logs as a click.
                        delegate.bannerTapped();
                    }
                });
                return mAdView;
            }

            @Override
            public int getHeight() {
                return mAdSize.getHeight();
            }

            @Override
            public int getWidth() {
                return mAdSize.getWidth();
            }

            @Override
            public void requestAd() {
                mAdView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void setAdKey(String adKey) {
                mAdView.setAdUnitId(adKey);
            }
        };
    }
}
