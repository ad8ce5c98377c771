/*
 * Abstract base for banner ad services. Subclasses implement loading, showing, hiding, requesting
 * and configuration reload. This class holds the shared state stored by initialize, places an ad
 * view and an optional blocking view into the host container, and instantiates provider classes by
 * name through reflection. It also reports analytics events tagged with the subclass's TAG.
 * initialize must run before adAdViewToLayout, which reads the configuration, app info, container
 * and blocking view it stores.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.AdsProviders;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class AdsService {
    protected boolean mAdReady;
    protected BannersInternalDelegate mDelegate;
    protected BlockingView mBlockingView;
    protected ViewGroup mAdContainerLayout;
    protected PublishingSDKAppInfo mAppInfo;
    protected BannersConfiguration mConfig;

    protected String mAdkey;
    protected boolean[] mConnectivity;
    protected boolean mShown;
    /**
     * Never assigned in this class; getName returns it, and logAnalytics skips logging while it is
     * null.
     */
    protected String TAG;


    protected void initBannerAds() {
    }

    public abstract boolean loadAd();

    public abstract boolean show();

    public abstract void  hide();

    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config, PublishingSDKAppInfo appInfo, BlockingView blockingView, ViewGroup adContainerLayout){
        mShown = false;
        mDelegate = delegate;
        mConfig = config;
        mAppInfo = appInfo;
        mBlockingView = blockingView;
        mAdContainerLayout = adContainerLayout;
    }

    public boolean isReady() {
        return mAdReady;
    }

    public BlockingView getBlockingView() {
        return mBlockingView;
    }

    public abstract void reloadConfiguration();

    public abstract void requestNewAd();

    public String getName() { return TAG;}

    /**
     * On the main thread this returns the real placement result. From any other thread it posts
     * the work and returns true at once, before placement has happened.
     */
    protected boolean adAdViewToLayout(final View adView, final int width, final int height) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return adAdViewToLayoutOnUiThread(adView, width, height);
        } else {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adAdViewToLayoutOnUiThread(adView, width, height);
                }
            });
        }
        return true;
    }

    protected boolean adAdViewToLayoutOnUiThread(View adView, int width, int height) {
        boolean result = false;
        // Sizes arrive in dp and are converted with the display density, truncated by the cast: 50
        // dp at density 2.0 gives 100 px.
        int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, mAppInfo.getActivity().getResources().getDisplayMetrics());
        int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mAppInfo.getActivity().getResources().getDisplayMetrics());

        // Without a container nothing is added and the result stays false.
        if (mAdContainerLayout != null) {
            result = true;
            ViewGroup.MarginLayoutParams layoutParams = null;

            // Config "showAdsAtTop" (default false, meaning bottom) picks the edge; the ad is also
            // centered horizontally.
            if (mAdContainerLayout instanceof RelativeLayout) {
                layoutParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
                if (mConfig.getBool("showAdsAtTop", false)) {
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            if (mAdContainerLayout instanceof FrameLayout) {
                layoutParams = new FrameLayout.LayoutParams(widthInPixels, heightInPixels);
                // Gravity.CENTER is the vertical and horizontal center bits combined, so OR-ing it
                // onto TOP (0x30) gives 0x31, which is top plus horizontal center; BOTTOM (0x50)
                // gives 0x51.
                if (mConfig.getBool("showAdsAtTop", false)) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP;
                } else {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
                }
                ((FrameLayout.LayoutParams) layoutParams).gravity |= Gravity.CENTER;
            }

            // Any other container type gets full width and wrapped height, and the computed pixel
            // size is not used.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The blocking view is added before the ad view, so the later-added ad view is drawn
            // above it. The parent check avoids the IllegalStateException that addView throws for
            // a child that already has a parent.
            if (mBlockingView.showBlockingAdsView()) {
                ViewGroup.MarginLayoutParams blockingLayoutParams = mBlockingView.getLayoutParams(mAppInfo.getActivity(), true);
                if (mBlockingView.getParent() == null) {
                    mAdContainerLayout.addView(mBlockingView, blockingLayoutParams);
                }
            }

            // An ad view already attached is left where it is, and its layout params are not
            // updated on later calls.
            if (adView.getParent()==null) {
                mAdContainerLayout.addView(adView, layoutParams);
            }
        }
        return result;
    }

    /**
     * Loads the class named by className and calls its (Activity, String, String) constructor. Any
     * lookup, access or construction failure is logged and yields null rather than an exception.
     */
    @SuppressWarnings("unchecked")
    protected AdsProviders createAdsProvider(String className, Activity activity, String adKey, String orientation) {
        // Try to load the class
        Class<AdsProviders> cls = null;
        try {
            cls = (Class<AdsProviders>) Class.forName(className);
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + ex.getMessage());
            return null;
        }

        // Try to create AdsProvider object
        Constructor<AdsProviders> ctor = null;
        try {
            ctor = cls.getDeclaredConstructor(Activity.class, String.class, String.class);
            // Lets a non-public constructor be invoked.
            ctor.setAccessible(true);
        } catch (NoSuchMethodException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + ex.getMessage());
            return null;
        } catch (SecurityException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + ex.getMessage());
            return null;
        }

        AdsProviders adsProvider = null;
        try {
            // An exception thrown inside the provider's own constructor arrives as
            // InvocationTargetException. For example, StartAppAdsProviders given a key without ';'
            // fails in its split and ends up here.
            adsProvider = ctor.newInstance(activity, adKey, orientation);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + ex.getMessage());
            return null;
        } catch (InvocationTargetException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + ex.getMessage());
            return null;
        } catch (InstantiationException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + ex.getMessage());
            return null;
        } catch (IllegalAccessException ex) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + ex.getMessage());
            return null;
        }
        return adsProvider;
    }

    public void logAnalytics(String event) {
        // HouseAdsService instances never log. The event name becomes the key and TAG the value,
        // so event "loaded" in a service whose TAG is "X" logs {loaded: X}.
        if(event != null && TAG != null && !(this instanceof HouseAdsService)) {
            Map<String, String> params = new HashMap<>(1);
            params.put(event, TAG);
            ServiceManager.instance().getAnalytics().logEvent("TT Mediation Banner Ads", params, false);
        }
    }
}
