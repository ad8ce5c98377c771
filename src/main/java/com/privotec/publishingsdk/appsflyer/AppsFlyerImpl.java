/*
 * Registers with the app lifecycle manager and fetches an "appsflyer" configuration whose key
 * defaults to the constructor's afKey. When the fetched key is non-empty, a tracking call is
 * logged on the UI thread at most once per session. onResume re-arms that once-per-session flag on
 * a new session or app restart. reportPurchase logs a purchase event on the UI thread only when a
 * currency is given. Both tracking paths produce only Log.d debug output.
 */
package com.privotec.publishingsdk.appsflyer;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerImpl extends AppLifeCycleDelegate implements AppsFlyer, ConfigurationFetcherDelegate {
    static final String TAG = AppsFlyerImpl.class.getSimpleName();
    PublishingSDKAppInfo mAppInfo;
    private ConfigurationFetcherHelper mConfigurationFetcher;
    private boolean mReported;
    private final static String APPSFLYER_KEY = "appsFlyerKey";

    public AppsFlyerImpl(PublishingSDKAppInfo appInfo, String afKey, AppLifeCycleMgr appLifeCycleMgr) {
        appLifeCycleMgr.register(this);
        mAppInfo = appInfo;
        Map<String, String> defaultConfig = new HashMap<>();
        // With a null afKey the defaults stay empty, so any key can come only from the fetched
        // configuration.
        if (afKey!=null)
            defaultConfig.put(APPSFLYER_KEY, afKey);
        mConfigurationFetcher = new ConfigurationFetcherHelper(defaultConfig, "appsflyer", this);
        mReported = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationFetched(boolean success) {
        // The success flag is not checked; the key is read whether or not the fetch succeeded.
        final String afKey = mConfigurationFetcher.getString(APPSFLYER_KEY);

        // Once mReported is set, later fetches in the same session do nothing until onResume
        // clears it.
        if (!mReported && afKey != null && afKey.length() != 0) {
            mReported = true;
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "AppsFlyer:sendTrackingWithEvent called");
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        // Any other resume state keeps the flag, so a plain resume within a session does not
        // report again.
        if ((resumeState == AppLifeCycleResumeState.NEW_SESSION) ||
                (resumeState == AppLifeCycleResumeState.RESTART_APP))
            mReported = false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reportPurchase(final String purchaseId, final String currencyISO) {
        // A null or empty currency is only logged through the SDK logger, and no purchase event is
        // produced.
        if (currencyISO == null || currencyISO.isEmpty()) {
            ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called without currency", 1);
        } else {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "AppsFlyer:trackEvent Customer Purchase called");
                }
            });
        }
    }
}
