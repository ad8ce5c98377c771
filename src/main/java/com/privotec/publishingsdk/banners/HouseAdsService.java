/*
 * Banner service that shows a yellow text strip promoting another app, read from the "houseAd"
 * JSON setting. reloadConfiguration parses the bundle id and title and sets readiness.
 * requestNewAd reports that readiness to the delegate at once, with no network request. show
 * builds the text view on first use, adds it to the layout and logs a view event. A tap opens the
 * app's store page and logs a click event with the bundle id.
 */
package com.privotec.publishingsdk.banners;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last banner service: the app's own promotion of another app, from the banners setting
 * "houseAd" ({"bundleId": ..., "title": ...}). Ready only when one is set; a tap opens that
 * app's store page.
 */
public class HouseAdsService extends AdsService {
    private final String mStore;
    private String mBundleId;
    private String mTitle;
    private TextView mAdView;

    public HouseAdsService(String store, String orientation) {
        mStore = store;
    }

    @Override
    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config, PublishingSDKAppInfo appInfo,
                           BlockingView blockingView, ViewGroup adContainerLayout) {
        super.initialize(delegate, config, appInfo, blockingView, adContainerLayout);
        reloadConfiguration();
    }

    @Override
    public void reloadConfiguration() {
        // Cleared first, so a removed or malformed setting leaves the service not ready instead of
        // keeping the previous app.
        mBundleId = null;
        String houseAd = mConfig.getString("houseAd");
        if (houseAd != null) {
            try {
                JSONObject json = new JSONObject(houseAd);
                // getString throws when "bundleId" is absent, which lands in the catch; a missing
                // title falls back to the bundle id.
                mBundleId = json.getString("bundleId");
                mTitle = json.optString("title", mBundleId);
            } catch (JSONException e) {
                mBundleId = null;
            }
        }
        mAdReady = mBundleId != null;
    }

    @Override
    public boolean loadAd() {
        // Returns readiness without telling the delegate; requestNewAd is what notifies it.
        return mAdReady;
    }

    @Override
    public void requestNewAd() {
        if (mAdReady) {
            mDelegate.onBannerReady(this);
        } else {
            mDelegate.onBannerFailed(this);
        }
    }

    private void logHouseAds(String event) {
        Map<String, String> params = new HashMap<>(1);
        params.put(Analytics.ANALYTICS_HOUSEADS_PARAM_BUNDLE_ID, mBundleId);
        ServiceManager.instance().getAnalytics().logEvent(event, params, false);
    }

    @Override
    public boolean show() {
        if (!mAdReady) {
            return false;
        }
        // The view and its click listener are made once and reused; later calls only refresh the
        // title, which a reload may have changed.
        if (mAdView == null) {
            mAdView = new TextView(mAppInfo.getActivity());
            mAdView.setBackgroundColor(Color.rgb(255, 204, 0));
            mAdView.setTextColor(Color.BLACK);
            mAdView.setGravity(Gravity.CENTER);
            mAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store comes from the constructor. "amazon" selects the Amazon app page;
                    // any other value, including null, selects Google Play.
                    String page = "amazon".equals(mStore)
                            ? "http://www.amazon.com/gp/mas/dl/android?p=" + mBundleId
                            : "https://play.google.com/store/apps/details?id=" + mBundleId;
                    mAppInfo.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                    logHouseAds(Analytics.ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS);
                }
            });
        }
        mAdView.setText(mTitle);
        // If the view cannot be added to the layout, show returns false and neither mShown nor the
        // view-event log is touched.
        if (!adAdViewToLayout(mAdView, 320, 50)) {
            return false;
        }
        mAdView.setVisibility(View.VISIBLE);
        mShown = true;
        logHouseAds(Analytics.ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS_VIEW);
        return true;
    }

    @Override
    public void hide() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
        // Cleared even when no view was ever made, so the service always reads as not shown after
        // hide.
        mShown = false;
    }
}
