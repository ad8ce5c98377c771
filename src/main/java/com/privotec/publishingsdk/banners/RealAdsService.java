/*
 * Banner service that drives one ad network through an AdsProviders object. initialize creates the
 * provider and its view, and requestNewAd asks the provider for an ad on the UI thread. The
 * provider calls back requestCompleted or requestFailed, which set readiness and notify the
 * banners delegate. show adds the view to the layout only after an ad has arrived.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

/**
 * A banner service around one ad network, made from its class name. A network that cannot be
 * made is never ready and fails each request, so the next one is tried.
 */
public class RealAdsService extends AdsService implements AdsProvidersDelegate {
    private final String mProviderClassName;
    protected final String mOrientation;
    private AdsProviders mProvider;
    private View mAdView;

    public RealAdsService(boolean[] connectivity, String adKey, String providerClassName, String name,
                          String orientation) {
        mConnectivity = connectivity;
        mAdkey = adKey;
        mProviderClassName = providerClassName;
        TAG = name;
        mOrientation = orientation;
    }

    protected AdsProviders createProvider(Activity activity) {
        // Subclasses may override this to build the provider themselves, as AdMobAdsService does.
        return createAdsProvider(mProviderClassName, activity, mAdkey, mOrientation);
    }

    @Override
    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config, PublishingSDKAppInfo appInfo,
                           BlockingView blockingView, ViewGroup adContainerLayout) {
        super.initialize(delegate, config, appInfo, blockingView, adContainerLayout);
        // Reset so that a reinitialised service is not shown until a new ad arrives.
        mAdReady = false;
        mProvider = createProvider(appInfo.getActivity());
        // Passing this makes the service the provider's delegate for load and tap callbacks.
        mAdView = mProvider == null ? null : mProvider.createAdView(this);
    }

    @Override
    public boolean loadAd() {
        requestNewAd();
        // True means a request was posted, not that an ad is ready; readiness arrives later
        // through requestCompleted.
        return mProvider != null;
    }

    /**
     * The network's views are touched on the UI thread, whichever thread asks.
     */
    @Override
    public void requestNewAd() {
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProvider == null) {
                    // Without a provider, the failure is reported at once, so the banners can move
                    // on to the next service.
                    requestFailed();
                } else {
                    mProvider.requestAd();
                }
            }
        });
    }

    @Override
    public boolean show() {
        // The order matters here: mProvider is read only after mAdReady is true, and mAdReady is
        // set only by requestCompleted, which comes from a provider.
        if (!mAdReady || !adAdViewToLayout(mAdView, mProvider.getWidth(), mProvider.getHeight())) {
            return false;
        }
        mAdView.setVisibility(View.VISIBLE);
        mShown = true;
        return true;
    }

    @Override
    public void hide() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
        mShown = false;
    }

    @Override
    public void reloadConfiguration() {
    }

    @Override
    public void requestCompleted() {
        // Set before notifying, so a delegate that calls show from onBannerReady finds the ad
        // ready.
        mAdReady = true;
        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_RECEIVED);
        mDelegate.onBannerReady(this);
    }

    @Override
    public void requestFailed() {
        mAdReady = false;
        mDelegate.onBannerFailed(this);
    }

    @Override
    public void bannerTapped() {
        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_CLICK);
    }
}
