/*
 * Holds the SDK as a single instance created by start, which builds the services from the startup
 * configuration. Delegates and the banner layout live in static fields so they can be set before
 * start. A service whose delegate is null when start runs is not created, and its getter then
 * returns null. Analytics, the logger, the lifecycle manager and language changes are shared with
 * the services through this instance.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.privotec.publishingsdk.appsflyer.AppsFlyerImpl;
import com.privotec.publishingsdk.banners.BannersImpl;
import com.privotec.publishingsdk.configurationfetcher.ConfigurationFetcherImpl;
import com.privotec.publishingsdk.rewardedads.RewardedAdsServiceImpl;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;
import com.privotec.publishingsdk.services.YouTubeDelegate;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.socialgame.SocialGameServiceImpl;
import com.privotec.publishingsdk.youtube.YouTubeWebViewImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point. The delegates are set before start, which makes the services from the
 * startup configuration: the configuration fetcher first (the others register with it), then
 * the banners, AppsFlyer, the rewarded ads and the social game service.
 */
public class ServiceManager {
    /**
     * Null until start is called; each later call to start replaces it with a fresh manager and
     * new services.
     */
    private static ServiceManager sInstance;
    private static ViewGroup sBannersLayout;
    private static BannersDelegate sBannersDelegate;
    private static RewardedAdsDelegate sRewardedAdsDelegate;
    private static SocialGameDelegate sSocialGameDelegate;
    private static AppshelfDelegate sAppshelfDelegate;
    private static LocationMgrDelegate sLocationMgrDelegate;

    private final PublishingSDKAppInfo mAppInfo;
    private final AppLifeCycleMgr mAppLifeCycleMgr = new AppLifeCycleMgr();
    private final Logger mLogger = new Logger();
    private final List<Language> mLanguageServices = new ArrayList<>();
    /**
     * Initialised here, so getAnalytics always returns an object, even before
     * initializeAnalyticsWithDelegate replaces it.
     */
    private Analytics mAnalytics = new Analytics(null);
    private ConfigurationFetcherImpl mConfigurationFetcher;
    private BannersImpl mBanners;
    private RewardedAdsService mRewardedAdsService;
    private SocialGameService mSocialGameService;
    private YouTubeWebView mYouTubeWebView;

    private ServiceManager(Activity activity) {
        mAppInfo = new PublishingSDKAppInfo(activity);
    }

    public static ServiceManager instance() {
        return sInstance;
    }

    public static ServiceManager start(Activity activity, StartupDelegate startupDelegate, String language) {
        // Assigned before startServices, because construction code such as
        // ConfigurationFetcherHelper calls ServiceManager.instance() to reach the fetcher.
        sInstance = new ServiceManager(activity);
        // The returned map must not be null, since store and orientation are read from it
        // directly.
        sInstance.startServices(startupDelegate.getStartupConfiguration(), language);
        return sInstance;
    }

    private void startServices(Map<String, String> configuration, String language) {
        String store = configuration.get("store");
        String orientation = configuration.get("orientation");
        // Created first, because ConfigurationFetcherHelper looks it up and registers with it
        // while the later services are built.
        mConfigurationFetcher = new ConfigurationFetcherImpl(mAppInfo, mAppLifeCycleMgr, language, store, configuration);
        mLanguageServices.add(mConfigurationFetcher);
        // Banners need both the layout and the delegate from setBannersDelegateAndLayout; if
        // either is missing, getBanners returns null.
        if (sBannersDelegate != null && sBannersLayout != null) {
            mBanners = new BannersImpl(mAppInfo, configuration, mAppLifeCycleMgr, sBannersLayout, null, orientation,
                    store, sBannersDelegate) {
            };
            mLanguageServices.add(mBanners);
        }
        // AppsFlyer is always started, even with a null key if the configuration has none, and the
        // object is not kept here.
        new AppsFlyerImpl(mAppInfo, configuration.get("appsFlyerKey"), mAppLifeCycleMgr);
        if (sRewardedAdsDelegate != null) {
            mRewardedAdsService = new RewardedAdsServiceImpl(mAppInfo, configuration, mAppLifeCycleMgr,
                    sRewardedAdsDelegate);
        }
        if (sSocialGameDelegate != null) {
            mSocialGameService = new SocialGameServiceImpl(mAppInfo, sSocialGameDelegate);
        }
    }

    /**
     * Takes effect only if called before start, which reads these fields once.
     */
    public static void setBannersDelegateAndLayout(ViewGroup layout, BannersDelegate delegate) {
        sBannersLayout = layout;
        sBannersDelegate = delegate;
    }

    public static void setRewardedAdsDelegate(RewardedAdsDelegate delegate) {
        sRewardedAdsDelegate = delegate;
    }

    public static void setSocialGameDelegate(SocialGameDelegate delegate) {
        sSocialGameDelegate = delegate;
    }

    /**
     * Kept for the app shelf, which is not part of this SDK build.
     */
    public static void setAppshelfDelegate(AppshelfDelegate delegate) {
        sAppshelfDelegate = delegate;
    }

    /**
     * Kept for the interstitial location manager, which is not part of this SDK build.
     */
    public static void setLocationMgrDelegate(LocationMgrDelegate delegate) {
        sLocationMgrDelegate = delegate;
    }

    /**
     * Replaces the shared analytics object, so callers that fetch getAnalytics afterwards report
     * to the new delegate.
     */
    public void initializeAnalyticsWithDelegate(AnalyticsDelegate delegate) {
        mAnalytics = new Analytics(delegate);
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }

    public void setLogLevel(int logLevel) {
        mLogger.setLogLevel(logLevel);
    }

    public Logger getLogger() {
        return mLogger;
    }

    public AppLifeCycleMgr getAppLifeCycleMgr() {
        return mAppLifeCycleMgr;
    }

    public ConfigurationFetcher getConfigurationFetcher() {
        return mConfigurationFetcher;
    }

    public Banners getBanners() {
        return mBanners;
    }

    public RewardedAdsService getRewardedAdsService() {
        return mRewardedAdsService;
    }

    public SocialGameService getSocialGameService() {
        return mSocialGameService;
    }

    public YouTubeWebView getYouTubeService() {
        return mYouTubeWebView;
    }

    public void createYouTubeWebView(int width, int height, int x, int y, YouTubeDelegate delegate) {
        // Each call replaces the web view that getYouTubeService returns.
        mYouTubeWebView = new YouTubeWebViewImpl(mAppInfo, width, height, x, y, delegate);
    }

    public void setLanguage(String language) {
        // Holds the configuration fetcher and, when it was created, the banners, in that order.
        for (Language service : mLanguageServices) {
            service.setLanguage(language);
        }
    }
}
