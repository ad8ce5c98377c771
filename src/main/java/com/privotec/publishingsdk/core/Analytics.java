/*
 * Forwards session and event calls to an optional AnalyticsDelegate, and logs an error and drops
 * the call when no delegate was supplied. The constants are shared event and parameter names; for
 * example, the configuration fetcher reports its fetch-time bucket, connection type, OS release
 * and device model under them.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import java.util.Map;

public class Analytics {

    public static final String ANALYTICS_APPSHELF_EVENT_OPEN = "Application Shelf - Open App";
    public static final String ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE = "App Shelf Skin Type";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_RECEIVED = "Ad Received";
    public static final String ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION = "TT Mediation Banner Ads";
    public static final String ANALYTICS_DEVICE_MODEL = "Device model";
    public static final String ANALYTICS_HOUSEADS_PARAM_BUNDLE_ID = "Bundle Id";
    public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_LOCATION = "Location";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER = "App Number";
    public static final String ANALYTICS_MEDIATION_INTERSTITIAL_EVENT_TT_MEDIATION = "TT Mediation Interstitial Ad";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_PROMO_BOX_TYPE = "Promo Box Type";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_REQUEST = "Ad Request";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_REPORT = "ConfigurationFetcher time to report";
    public static final String ANALYTICS_REWARDEDADS_PARAM_PROVIDER = "Ad Provider";
    public static final String ANALYTICS_APPLICATION_LAUNCH_TIME = "Application Launch Time";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_TIME = "Time";
    public static final String ANALYTICS_RTC_EVENT_RUNTIME_CONFIG = "runtimeconfig";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION = "Ad Impression";
    public static final String ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL = "Scroll";
    public static final String ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS_VIEW = "House ads View";
    public static final String ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS = "House ads";
    public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_APPS_NUM = "Apps Num";
    public static final String ANALYTICS_REWARDEDADS_EVENT_VIEW = "Rewarded Ads View";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_CLICK = "Ad Click";
    public static final String ANALYTICS_APPSHELF_EVENT_INSTALLED_APPS_NUM = "Number Of Installed Apps";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_CONNECTION = "Connection";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME = "App Name";
    public static final String ANALYTICS_REWARDEDADS_PARAM_COUNTER = "Times Per Session";
    public static final String ANALYTICS_RTC_PARAM_FAILED = "Failed";
    public static final String ANALYTICS_APPSHELF_EVENT_CLOSED = "AppShelf Closed";
    public static final String ANALYTICS_RTC_PARAM_UPTODATE = "UpToDate";
    public static final String ANALYTICS_RTC_PARAM_ABORT = "Abort";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_TOTAL_APPS_COUNT = "Total Apps Count";
    public static final String ANALYTICS_REWARDEDADS_EVENT_REWARD = "Rewarded Ads Reward Achieved";
    public static final String ANALYTICS_RTC_PARAM_SUCCESS = "Success";
    public static final String ANALYTICS_APPSHELF_EVENT_USAGE = "Application Shelf Usage / Duration";
    public static final String ANALYTICS_OS = "OS";

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Fixed at construction and never reassigned. When it is null, every method below only logs
     * and returns.
     */
    private AnalyticsDelegate mDelegate;

    public Analytics(AnalyticsDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Passes the event name and params to the delegate unchanged.
     */
    public void endLogEvent(String log, Map<String, String> params) {
        if (mDelegate == null) {
            Log.e(TAG, "endLogEvent log: " + log + ", mDelegate not initialized");
            return;
        }

        mDelegate.endLogEvent(log, params);
    }

    /**
     * Takes no arguments and forwards straight to the delegate when one is present.
     */
    public void endSession(){
        if (mDelegate == null) {
            Log.e(TAG, "endSession, mDelegate not initialized");
            return;
        }

        mDelegate.endSession();
    }

    /**
     * The timed flag is passed through unchanged; the configuration fetcher's report uses false.
     */
    public void logEvent(String log, Map<String, String> params, boolean timed) {
        if (mDelegate == null) {
            Log.e(TAG, "logEvent log: " + log + ", mDelegate not initialized");
            return;
        }

        mDelegate.logEvent(log, params, timed);
    }

    /**
     * The app key goes to the delegate's init, so starting a session here is also what initializes
     * the delegate.
     */
    public void startSession(String appKey) {
        if (mDelegate == null) {
            Log.e(TAG, "startSession key: " + appKey + ", mDelegate not initialized");
            return;
        }

        mDelegate.init(appKey);
    }
}
