/*
 * Runs banner ad rotation for an Android activity. It builds a priority-ordered list of ad
 * services from the "bannersProviders" JSON configuration, and that list always ends with a
 * house-ads service. show() marks a banner as requested and asks the first service for an ad.
 * Ready callbacks display that ad, while failure callbacks step down the list, fall back to house
 * ads and then schedule another cycle. A Timer drives rotation after mAdDisplayTime and retries
 * every 30 seconds without network, and pause and resume cancel and restart it. Configuration
 * updates recompute the display time and rebuild the services on the UI thread.
 */
package com.privotec.publishingsdk.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the lifecycle manager and passed as the delegate to BannersConfiguration and to
 * every AdsService's initialize call, so configuration changes, ad results and pause/resume reach
 * this object.
 */
public class BannersImpl extends AppLifeCycleDelegate implements BannersConfigurationDelegate, BannersInternalDelegate,
        Language, Banners {
    BannersConfiguration mBannersConfiguration;
    protected List<AdsService> mAdsServices;
    /**
     * A one-element array used as a mutable connectivity flag. The same array object is handed to
     * each AdMob and real ads service at creation, and it is written by the connectivity receiver
     * and by show().
     */
    protected boolean [] mConnectivity = { false };
    protected HouseAdsService mHouseAdsService;
    private BannersDelegate mDelegate;
    private boolean mShowBannerAds;
    private int mAdHeight;
    private ViewGroup mLayout;
    /**
     * True from the first successful showAd until hide(), which limits onBannerShown to once per
     * show cycle.
     */
    private boolean mBannerIsShown;
    /**
     * Set by show() and cleared by hide(). While it is false, onBannerReady and onBannerFailed
     * ignore every callback.
     */
    private boolean mBannerRequested;
    /**
     * Rotation interval in milliseconds. Zero is allowed only when AdMob is the sole keyed
     * provider, and it means no timed rotation after a ready ad.
     */
    private long mAdDisplayTime;
    /**
     * Set when onPaused cancels a pending rotation timer. While it is true, ad callbacks are
     * ignored, and onResume uses it to restart rotation.
     */
    private boolean mResumeScheduler;
    AdsService mCurrentlyShownAdsService;
    /**
     * Pending rotation timer. Reads and writes are guarded by synchronized(this) in
     * scheduleNewRequest, hide and onPaused.
     */
    private Timer mDisplayAdTimer;
    private String mOrientation;
    private String mStore;
    PublishingSDKAppInfo mAppInfo;
    /**
     * AdMob key taken from the raw construction-time configuration, which addProvider uses when an
     * admob entry has no key.
     */
    private String mLocalAdMobKey;

    private static final String TAG = BannersImpl.class.getSimpleName();

    protected BannersImpl(final PublishingSDKAppInfo appInfo, Map<String, String> configurationData,
                          AppLifeCycleMgr appLifeCycleMgr, ViewGroup layout,
                          String userId, String orientation, String store, BannersDelegate delegate) {
        // The configuration receives this object as its delegate, so its updates arrive at
        // onConfigurationUpdate.
        this.mBannersConfiguration = new BannersConfiguration(configurationData, appInfo, store, userId, orientation, this);
        appLifeCycleMgr.register(this);
        appLifeCycleMgr.register(this.mBannersConfiguration);
        this.mStore = store;
        this.mDelegate = delegate;
        this.mAppInfo = appInfo;
        this.mOrientation = orientation;
        // Default rotation of 30 seconds, kept until onConfigurationUpdate reads adDisplayTime.
        this.mAdDisplayTime = 30 * 1000;
        this.mBannerIsShown = false;
        this.mResumeScheduler = false;
        this.mLayout = layout;
        // The local AdMob key must be read before initAdsServices, because addProvider falls back
        // to it for admob entries.
        initLocalAdMobKey(configurationData);
        initAdsServices();
        initConnectivityManager();
    }

    /**
     * Maps a provider name, compared ignoring case, to a service appended to mAdsServices; unknown
     * names are only logged. StartApp data must split on ';' into exactly two non-empty parts. For
     * example, "a;b" passes, while "a;" splits into one part because Java's split drops trailing
     * empty strings, so that entry is skipped.
     */
    private void addProvider(String providerName, String providerData) {
        if (providerName.equalsIgnoreCase("admob")) {
            // A missing admob key falls back to mLocalAdMobKey.
            if (providerData == null)
                providerData = mLocalAdMobKey;
            mAdsServices.add(createAdMobAdsService(providerData));
        } else if (providerName.equalsIgnoreCase("millennial")) {
            mAdsServices.add(createRealAdsService(providerData,
                    "com.privotec.publishingsdk.adsproviders.millennial.MillennialAdsProviders", "Millennial"));
        } else if (providerName.equalsIgnoreCase("inmobi")) {
            mAdsServices.add(createRealAdsService(providerData,
                    "com.privotec.publishingsdk.adsproviders.inmobi.InMobiAdsProviders", "Inmobi"));
        } else if (providerName.equalsIgnoreCase("applovin")) {
            mAdsServices.add(createRealAdsService(providerData,
                    "com.privotec.publishingsdk.adsproviders.applovin.AppLovinAdsProviders", "Applovin"));
        } else if (providerName.equalsIgnoreCase("startapp")) {
            if (providerData != null && !providerData.isEmpty() ) {
                String [] providerDataArray = providerData.split(";");
                System.out.println(providerDataArray.length);
                if ((providerDataArray.length == 2) && (providerDataArray[0].length() > 0) && (providerDataArray[1].length() > 0)) {
                    mAdsServices.add(createRealAdsService(providerData,
                            "com.privotec.publishingsdk.adsproviders.startapp.StartAppAdsProviders", "StartApp"));
                }
            }
        } else if (providerName.equalsIgnoreCase("mdotm")) {
            mAdsServices.add(createRealAdsService(providerData,
                    "com.privotec.publishingsdk.adsproviders.mdotm.MdotMAdsProviders", "MdotM"));
        } else {
            Log.e(TAG, "provider: " + providerName + " is unknown");
        }
    }

    /**
     * Rebuilds the service list and sets the banner height from the computed size class: medium
     * gives 60, large 90 and anything else 50. It then initializes every service with its own new
     * BlockingView and the shared layout. After 500 ms it asks the first service for an ad if the
     * network is up; that delayed request runs on the Timer's thread, not the UI thread. Because
     * onConfigurationUpdate calls this again, each call replaces the services and the house-ads
     * instance.
     */
    final void initAdsServices() {
        initializePriority();
        switch (Utils.calculateBannerSize(mAppInfo.getActivity(), mOrientation)) {
            case BannerSizeMedium:
                this.mAdHeight = 60;
                break;
            case BannerSizeLarge:
                this.mAdHeight = 90;
                break;
            default:
                this.mAdHeight = 50;
                break;
        }

        for (AdsService a: mAdsServices) {
            a.initialize(this, this.mBannersConfiguration,this.mAppInfo, createBlockingView(), this.mLayout);
        }
        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer has only this task, so its thread ends with it.
                    timer.cancel();
                    boolean isNetworkAvailable = Utils.isNetworkAvailable(mAppInfo.getActivity());
                    Log.v(TAG, "network is available: " + isNetworkAvailable);
                    if (isNetworkAvailable) {
                        // Index 0 always exists, because initializePriority appends the house-ads
                        // service even when no provider parses.
                        mAdsServices.get(0).requestNewAd();
                    }
                }
            }, 500);
        } catch (Exception e) {
            Log.e(TAG, "banners: initAdsServices exception: " + e.getMessage());
        }

    }

    /**
     * Scans the raw configuration for the first admob entry that has an adKey and stops there;
     * admob entries without a key are passed over. Missing data or unparsable JSON leaves
     * mLocalAdMobKey null.
     */
    private void initLocalAdMobKey(Map<String, String> configurationData) {
        String bannersProvidersJsonStr = configurationData.get("bannersProviders");
        if (bannersProvidersJsonStr != null) {
            try {
                JSONArray bannersProviders = createJSONArray(bannersProvidersJsonStr);
                for (int idx  = 0; idx < bannersProviders.length(); idx++) {
                    JSONObject provider = bannersProviders.getJSONObject(idx);
                    if (provider.has("provider")) {
                        String name = provider.getString("provider");
                        if (name.equalsIgnoreCase("admob")) {
                            if (provider.has("adKey")) {
                                mLocalAdMobKey = provider.getString("adKey");
                                break;
                            }
                        }
                    } else {
                        Log.e(TAG, "the provider at index: " + idx + " is missing the key: provider");
                    }
                }
            } catch(JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }
        }
    }


    /**
     * Only the upper bound is checked, so an index at or past the list size is ignored.
     */
    final void requestNewAd(int provider) {
        Log.v(TAG, "banners: requestNewAd, idx: " + provider);

        if (provider < mAdsServices.size()) {
            mAdsServices.get(provider).requestNewAd();
        }
    }

    /**
     * Schedules a single check after the delay on the given timer. With network it requests an ad
     * from the first service; otherwise it reschedules itself on a fresh Timer every 30 seconds
     * until the network returns. These retry timers are not stored in mDisplayAdTimer.
     */
    private void runTimerToRequestNewAd(final Timer timer, long delay) {
        try {
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The timer has only this task, so its thread ends with it.
                    timer.cancel();
                    boolean isNetworkAvailable = Utils.isNetworkAvailable(mAppInfo.getActivity());
                    Log.v(TAG, "network is available: " + isNetworkAvailable);

                    if (isNetworkAvailable) {
                        requestNewAd(0);
                    } else {
                        runTimerToRequestNewAd(new Timer(), 30 * 1000);
                    }
                }

            }, delay);
        } catch (Exception e) {
            Log.e(TAG, "banners: runTimerToRequestNewAd exception: " + e.getMessage());
        }
    }

    /**
     * Starts the next rotation cycle. With a zero display time it requests at once when the shared
     * connectivity flag is set, and otherwise waits 30 seconds. With a nonzero time it replaces
     * any pending rotation timer, so only one is stored, and that timer fires after
     * mAdDisplayTime; for example, an adDisplayTime of 45 seconds gives a request 45000 ms later.
     */
    private void scheduleNewRequest() {
        Log.v(TAG, "banners: scheduleNewRequest");
        if (mAdDisplayTime == 0) {
            if (mConnectivity[0] == true)
                requestNewAd(0);
            else
                runTimerToRequestNewAd(new Timer(), 30 * 1000);
        } else {
            synchronized (this) {
                if (mDisplayAdTimer != null) {
                    mDisplayAdTimer.cancel();
                    mDisplayAdTimer = null;
                }

                mDisplayAdTimer = new Timer();
                runTimerToRequestNewAd(mDisplayAdTimer, mAdDisplayTime);
            }
        }
    }

    /**
     * Returns true when adsService is already the shown one, in which case only an impression is
     * logged, or when its show() succeeds. On success the previous service is hidden and replaced,
     * and onBannerShown fires only on the first success since the last hide(). Returns false only
     * when show() fails, leaving the current service untouched.
     */
    private boolean showAd(AdsService adsService) {
        Log.v(TAG, "banners: showAd " + adsService.getName());
        boolean ret = true;

        if (mCurrentlyShownAdsService == adsService) {
            Log.v(TAG, "banners: showAd " + adsService.getName() + ", is already shown");
            adsService.logAnalytics("Ad Impression");
        } else if (adsService.show() == true) {
            adsService.logAnalytics("Ad Impression");
            Log.v(TAG, "banners: showAd " + adsService.getName() + " is shown");
            if (!mBannerIsShown) {
                mBannerIsShown = true;
                Log.v(TAG, "banners: showAd " + adsService.getName() + " is shown, notify application");
                mDelegate.onBannerShown();
            }
            if (mCurrentlyShownAdsService != null) {
                Log.v(TAG, "banners: showAd " + adsService.getName() + ", is already shown");
                mCurrentlyShownAdsService.hide();
            }
            mCurrentlyShownAdsService = adsService;
        } else {
            ret = false;
        }

        return ret;
    }



    /**
     * Must run on the main thread: callers are either already on it or post this through
     * runOnUiThread. A failed house-ad display is reported to the application delegate.
     */
    final void showHouseAdsOnUiThread() {
        if (showAd(mHouseAdsService) == false)
            mDelegate.onBannerFailed();
    }

    /**
     * The factory methods are protected and non-final, so subclasses can supply other service,
     * view or JSON instances.
     */
    protected AdMobAdsService createAdMobAdsService(String adKey) {
        return new AdMobAdsService(mConnectivity, adKey, "Admob", this.mOrientation);
    }

    protected BlockingView createBlockingView() {
        return new BlockingView(this.mAppInfo.getActivity(), this.mLayout, this.mOrientation);
    }

    protected void createHouseAdsService(){
        mHouseAdsService = new HouseAdsService(this.mStore, this.mOrientation);
    }

    protected JSONArray createJSONArray(String jsonString) throws JSONException {
        return new JSONArray(jsonString);
    }

    protected RealAdsService createRealAdsService(String adKey, String adProviderClassName, String adProviderName) {
        return new RealAdsService(mConnectivity, adKey, adProviderClassName, adProviderName, this.mOrientation);
    }

    /**
     * Tries services in priority order and shows the first ready one whose display succeeds.
     * Because house ads sit last, reaching the end means that no service was ready or every ready
     * one, house ads included, failed to show.
     */
    protected void displayAd() {
        Log.v(TAG, "banners: displayAd");
        for (AdsService a:mAdsServices) {
            if(a.isReady() == false) {
                Log.v(TAG, "banners: displayAd, " + a.getName() + " is not ready.");
                continue;
            }

            Log.v(TAG, "banners: displayAd, " + a.getName() + ", is ready");

            if (showAd(a) == true) {
                Log.v(TAG, "banners: displayAd return true, showing: " + a.getName());
                return;
            }

            Log.v(TAG, "banners: displayAd, failed to show: " + a.getName());
        }

        Log.w(TAG, "house ads failed to show");
    }

    /**
     * Returns the height chosen by the last initAdsServices call, which is 50, 60 or 90.
     */
    public float getAdHeight() {
        return this.mAdHeight;
    }

    protected DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Cancels the rotation timer and clears the shown and requested flags at once, so later
     * callbacks are ignored. Hiding the current service is posted to the UI thread, which
     * re-checks the field because it may have been cleared by then.
     */
    public void hide() {
        Log.v(TAG, "banners: hide");

        synchronized (this) {
            if (mDisplayAdTimer != null) {
                mDisplayAdTimer.cancel();
                mDisplayAdTimer = null;
            }
        }

        if (this.mCurrentlyShownAdsService != null) {
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentlyShownAdsService != null) {
                        mCurrentlyShownAdsService.hide();
                        mCurrentlyShownAdsService = null;
                    }
                }
            });
        }

        this.mBannerIsShown = false;
        this.mBannerRequested = false;
    }

    /**
     * Registers a connectivity receiver on the activity that rewrites the shared flag on each
     * broadcast. scheduleNewRequest reads that flag when the display time is zero.
     */
    protected void initConnectivityManager() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
                mConnectivity[0] = isNetworkAvailable;
                Log.v(TAG, "banners, connectivity changed, is network available: " + isNetworkAvailable);
            }
        };

        this.mAppInfo.getActivity().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Builds mAdsServices in the order of the bannersProviders array, keeping only entries that
     * have a provider name and a non-empty adKey. It then always appends the house-ads service
     * last, which lets onBannerFailed step to idx + 1 and treat house ads as the end of the chain.
     * A JSON error keeps the services added before it.
     */
    protected void initializePriority() {
        mAdsServices = new ArrayList<>();
        String bannersProvidersJsonStr = mBannersConfiguration.getString("bannersProviders");

        if (bannersProvidersJsonStr != null) {
            try {
                JSONArray bannersProviders = createJSONArray(bannersProvidersJsonStr);
                for (int idx  = 0; idx < bannersProviders.length(); idx++) {
                    JSONObject provider = bannersProviders.getJSONObject(idx);
                    if (provider.has("provider")) {
                        String providerData = null;
                        if (provider.has("adKey"))
                            providerData = provider.getString("adKey");

                        if (providerData != null && !providerData.isEmpty()) {
                            addProvider(provider.getString("provider"), providerData);
                        }

                    } else {
                        Log.e(TAG, "the provider at index: " + idx + " is missing the key: provider");
                    }
                }
            } catch(JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }
        }

        createHouseAdsService();
        mAdsServices.add(mHouseAdsService);
    }

    public boolean isActive() {
        return mBannersConfiguration.getBool("showBannerAds", true);
    }

    public boolean isAlignedToTop() {
        return mBannersConfiguration.getBool("showAdsAtTop", false);
    }

    /**
     * True only for a landscape orientation in any letter case, with banners enabled, and when the
     * first service's blocking view asks for it. Any other orientation yields false.
     */
    public boolean isBlockingViewNeeded() {
        boolean retVal = false;
        if (this.mOrientation.compareToIgnoreCase("landscape") == 0) {
            retVal = mBannersConfiguration.getBool("showBannerAds", true) && this.mAdsServices.get(0).getBlockingView().showBlockingAdsView();
        }

        return retVal;
    }

    /**
     * Ignored unless a banner was requested and rotation is not paused. A house-ad failure starts
     * a new cycle, and any other failing service hands over to the next one in the list. With
     * [admob, inmobi, house], an admob failure posts requestNewAd(1). An inmobi failure then finds
     * house ads next, shows them and schedules the next cycle.
     */
    public void onBannerFailed(AdsService a) {
        Log.v(TAG, "banners: onBannerFailed: " + a.getName());
        if (!this.mBannerRequested || mResumeScheduler)
            return;

        if (a == mHouseAdsService) {
            scheduleNewRequest();
            return;
        }

        for (int idx = 0; idx < mAdsServices.size(); idx++) {
            if (mAdsServices.get(idx) == a) {
                Log.v(TAG, "banners: onBannerFailed: " + a.getName() + ", try to shown next ad, idx: " + (idx + 1));
                // idx + 1 is always in range, because a non-house service sits before the
                // house-ads service that was appended last.
                if(mAdsServices.get(idx + 1) == mHouseAdsService) {
                    Log.v(TAG, "banners: no ad is ready, show house ads");
                    // House ads are shown on the main thread, directly if already there and
                    // otherwise by posting.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread())
                        showHouseAdsOnUiThread();
                    else {
                        this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showHouseAdsOnUiThread();
                            }
                        });
                    }
                    scheduleNewRequest();
                } else {
                    final int adIdx = idx + 1;
                    this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestNewAd(adIdx);
                        }
                    });
                }
            }
        }
    }

    /**
     * Ignored unless a banner was requested and rotation is not paused. The ready service is
     * displayed whatever its priority, and a rotation is scheduled only for a positive display
     * time; with zero, no timer is set here.
     */
    public void onBannerReady(AdsService a) {
        Log.v(TAG, "banners: onBannerReady: " + a.getName());
        if (!this.mBannerRequested || mResumeScheduler)
            return;

        showAd(a);
        if (mAdDisplayTime > 0) {
            scheduleNewRequest();
        }
    }

    public void onConfigurationUpdate(boolean isRunning) {
        Log.v(TAG, "banners: onConfigurationUpdate");

        // adDisplayTime is in seconds and converted to milliseconds. A positive value is kept,
        // zero is kept only when AdMob is the sole keyed provider, and anything else becomes
        // 30000. For example, -5 becomes -5000 and is reset to 30000, and 0 with both admob and
        // inmobi keyed is also reset.
        this.mAdDisplayTime = (long)(1000 * this.mBannersConfiguration.getInt("adDisplayTime", 30));
        if ((this.mAdDisplayTime > 0) || (mAdDisplayTime >= 0 && this.onlyAdMobIsConfigured())) {

        } else
            this.mAdDisplayTime = 30 * 1000;


        this.mShowBannerAds = mBannersConfiguration.getBool("showBannerAds", true);
        // When called off the UI thread, the rebuild and blocking-view reconfiguration are posted,
        // and they may finish after the delegate below is notified.
        this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdsServices();
                for (AdsService a:mAdsServices) {
                    a.getBlockingView().configureView(mBannersConfiguration);
                    a.reloadConfiguration();
                }
            }
        });
        if (!isRunning)
            mDelegate.onBannerConfigurationUpdate();
    }

    /**
     * Only a pending rotation timer sets mResumeScheduler; if none is pending, resume will not
     * start a new cycle.
     */
    @Override
    public void onPaused() {
        synchronized (this) {
            if (mDisplayAdTimer != null) {
                mResumeScheduler = true;
                mDisplayAdTimer.cancel();
                mDisplayAdTimer = null;
            }
        }
    }

    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        if (mResumeScheduler) {
            mResumeScheduler = false;
            scheduleNewRequest();
        }
    }

    /**
     * True only when exactly one entry has a provider and a non-empty adKey and that entry is
     * admob, which matches the filter initializePriority uses. Entries without a key are not
     * counted, so [{admob,k1},{inmobi,""}] gives true and [{admob,k1},{inmobi,k2}] gives false. A
     * JSON error keeps the counts reached so far.
     */
    public boolean onlyAdMobIsConfigured(){
        String bannersProvidersJsonStr = mBannersConfiguration.getString("bannersProviders");
        Boolean admobIsConfigured = false;
        int count = 0;
        boolean atLeastOneFail = false;

        if (bannersProvidersJsonStr != null) {
            try {
                JSONArray bannersProviders = createJSONArray(bannersProvidersJsonStr);
                for (int idx = 0; idx < bannersProviders.length(); idx++) {
                    // Reaching another array entry after two keyed providers have been counted
                    // ends the scan and rules out "only AdMob". The check runs before the entry
                    // is read, so the count never goes above 2.
                    if (count > 1) {
                        atLeastOneFail = true;
                        break;
                    }
                    JSONObject jsonObject = bannersProviders.getJSONObject(idx);
                    if (jsonObject.has("provider")) {
                        String data = null;

                        if (jsonObject.has("adKey"))
                            data = jsonObject.getString("adKey");

                        if (data != null && !data.isEmpty()) {
                            count++;
                            String provider = jsonObject.getString("provider");
                            if (provider != null) {
                                if (provider.equalsIgnoreCase("admob")) {
                                    admobIsConfigured = true;
                                }
                            }

                        }
                    }
                }

            } catch (JSONException e) {

            }
        }

        if ((atLeastOneFail == false) && count == 1 && admobIsConfigured)
            return true;

        return false;
    }

    /**
     * Language changes go only to the configuration object.
     */
    public void setLanguage(String language) {
        this.mBannersConfiguration.setLanguage(language);
    }

    /**
     * Scaling needs both banners enabled and scaleScene set.
     */
    public boolean shouldScaleScene() {
        return mBannersConfiguration.getBool("showBannerAds", true) && mBannersConfiguration.getBool("scaleScene", false);
    }

    /**
     * Returns false only while mShowBannerAds is false, which holds until the first
     * onConfigurationUpdate sets it. An already shown banner returns true without further work.
     * Otherwise the request flag is set before posting so callbacks are accepted, and the
     * UI-thread task refreshes connectivity, then shows ready house ads or asks the first service
     * for an ad. Without network nothing is requested, though true is still returned.
     */
    public boolean show() {
        boolean retVal = true;

        Log.v(TAG, "banners: show");

        if (this.mShowBannerAds == false) {
            Log.v(TAG, "banners: show return false because mShowBannerAds: false");
            retVal = false;
        } else if (this.mBannerIsShown == true) {
            Log.v(TAG, "banners: show return true because banners is already shown");
        } else {
            this.mBannerRequested = true;
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isNetworkAvailable = Utils.isNetworkAvailable(mAppInfo.getActivity());
                    mConnectivity[0] = isNetworkAvailable;
                    Log.v(TAG, "banners show, is network available: " + isNetworkAvailable);

                    if (isNetworkAvailable) {
                        if (mHouseAdsService.isReady()) {
                            Log.v(TAG, "show house ads");
                            // A failed house-ad display goes through onBannerFailed, which
                            // schedules the next cycle.
                            if (showAd(mHouseAdsService) == false)
                                onBannerFailed(mHouseAdsService);
                        } else {
                            requestNewAd(0);
                        }
                    }
                }
            });
        }

        return retVal;
    }



}
