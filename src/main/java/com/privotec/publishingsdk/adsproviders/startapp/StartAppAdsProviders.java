/*
 * Adapts the StartApp SDK to the AdsProviders interface. The constructor initializes the SDK from
 * a key and prepares a native ad loader. createAdView builds a banner, picks its size from the
 * screen's banner category and forwards taps to the delegate. requestAd loads an ad and reports
 * success or failure to that same delegate, so createAdView must run before requestAd, because the
 * load callbacks use the delegate it stores.
 */
package com.privotec.publishingsdk.adsproviders.startapp;

import android.app.Activity;
import android.view.View;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class StartAppAdsProviders implements AdsProviders {
    AdsProvidersDelegate mDelegate;
    /**
     * True while a load is in flight, so repeated requestAd calls start no overlapping loads; each
     * of the two load callbacks clears it.
     */
    boolean mWaitForResponse;

    private Activity mActivity;
    private String mOrientation;
    private StartAppNativeAd mStartAppNativeAd;
    private BannerStandard mAdView;
    private int mWidth;
    private int mHeight;

    public StartAppAdsProviders(Activity activity, String adKey, String orientation) {
        mActivity = activity;
        mOrientation = orientation;
        // mActivity must already be assigned here, since setAdKey passes it to the SDK
        // initialization.
        setAdKey(adKey);
        mStartAppNativeAd = new StartAppNativeAd(mActivity);
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {
        mDelegate = delegate;
        mAdView = new BannerStandard(mActivity, true);
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.bannerTapped();
            }
        });

        Utils.BannerSize bannerSize = Utils.calculateBannerSize(mActivity, mOrientation);
        // Maps the category to fixed sizes, for example BannerSizeLarge gives 728 by 90;
        // BannerSizeSmall and any unmatched value fall through to 320 by 50.
        switch (bannerSize) {
            case BannerSizeMedium:
                mWidth = 468;
                mHeight = 60;
                break;

            case BannerSizeLarge:
                mWidth = 728;
                mHeight = 90;
                break;

            case BannerSizeSmall:
            default:
                mWidth = 320;
                mHeight = 50;
        }
        return mAdView;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void requestAd() {
        if (!mWaitForResponse) {
            mWaitForResponse = true;
            mStartAppNativeAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // The flag is cleared only after the delegate returns, so a requestAd made
                    // from inside the delegate callback is ignored.
                    mDelegate.requestCompleted();
                    mWaitForResponse = false;
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    mDelegate.requestFailed();
                    mWaitForResponse = false;
                }
            });
        }
    }

    @Override
    public void setAdKey(String adKey) {
        // Get app id and developer id
        String[] appIdDevId = adKey.split(";");
        // The key is expected as two parts split on ';': part 1 is passed before part 0, so "a;b"
        // passes "b" then "a". A key without ';' throws ArrayIndexOutOfBoundsException.
        StartAppSDK.init(mActivity, appIdDevId[1], appIdDevId[0], false);
    }
}
