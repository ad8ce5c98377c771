/*
 * Keeps at most one rewarded ad loaded, taken from an ordered list of full-screen providers built
 * from the "rewardedAdsProviders" JSON setting. The constructor registers for life-cycle events,
 * builds the providers and starts caching at index 0. Each provider reports back through the
 * LocationInternalDelegate callbacks: a failure moves caching to the next index, and a load makes
 * the ad ready. Showing an ad logs an analytics view with a per-session counter. Each close
 * rewards the player and starts caching again from the first provider.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.adsproviders.mdotm.MdotMInterstitialsAdsProviders;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewarded ads from the providers of "rewardedAdsProviders", in that order: an ad is cached at
 * start and after each close, a failing provider hands over to the next.
 */
public class RewardedAdsServiceImpl extends AppLifeCycleDelegate implements RewardedAdsService, LocationInternalDelegate {
    static final String TAG = RewardedAdsServiceImpl.class.getSimpleName();
    private final RewardedAdsDelegate mDelegate;
    /**
     * Kept in step with mProviderNames. Both lists are appended together, and only after a
     * provider is built, so one index names the same provider in each list. showAd relies on this.
     */
    private final List<InterstitialsAdsProviders> mProviders = new ArrayList<>();
    private final List<String> mProviderNames = new ArrayList<>();
    /**
     * The index of the provider whose cacheAd call is pending. onLocationFailed advances from this
     * index, not from the provider it is handed.
     */
    private int mCachingIndex;
    /**
     * The provider that last reported a load. It is null until then and again after each close;
     * isAdReady and showAd test only this field.
     */
    private InterstitialsAdsProviders mLoadedProvider;
    /**
     * Counts views for the analytics counter; onResume resets it.
     */
    private int mTimesShown;

    public RewardedAdsServiceImpl(PublishingSDKAppInfo appInfo, Map<String, String> configuration,
                                  AppLifeCycleMgr appLifeCycleMgr, RewardedAdsDelegate delegate) {
        mDelegate = delegate;
        appLifeCycleMgr.register(this);
        String providers = configuration.get("rewardedAdsProviders");
        if (providers != null) {
            try {
                // A JSONException ends the loop, so providers parsed before the bad entry stay and
                // later ones are dropped. Example: [{"provider":"mdotm","adKey":"k"}] yields one
                // provider.
                JSONArray array = new JSONArray(providers);
                for (int idx = 0; idx < array.length(); idx++) {
                    JSONObject provider = array.getJSONObject(idx);
                    // optString gives "" for a missing field, so an entry without "provider" is
                    // logged as unknown and skipped.
                    addProvider(appInfo.getActivity(), provider.optString("provider"), provider.optString("adKey"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "failed to parse rewarded ads providers, exception: " + e.getMessage());
            }
        }
        // If no provider was built, this calls adIsNotReady at once, during construction.
        cacheFrom(0);
    }

    private void addProvider(Activity activity, String name, String adKey) {
        // Only "mdotm" is accepted, in any letter case.
        if (!name.equalsIgnoreCase("mdotm")) {
            Log.e(TAG, "rewarded ads provider: " + name + " is unknown");
            return;
        }
        try {
            Constructor<MdotMInterstitialsAdsProviders> constructor = MdotMInterstitialsAdsProviders.class
                    .getDeclaredConstructor(Activity.class, String.class, LocationInternalDelegate.class);
            // setAccessible lets a non-public constructor be called from here. Any failure is
            // logged and that provider is left out of both lists.
            constructor.setAccessible(true);
            mProviders.add(constructor.newInstance(activity, adKey, this));
            mProviderNames.add("MdotM");
        } catch (Exception e) {
            Log.e(TAG, "failed to create rewarded ads provider: " + name + ", exception: " + e.getMessage());
        }
    }

    private void cacheFrom(int index) {
        mCachingIndex = index;
        // Past the end of the list, as after the last provider fails, the delegate hears
        // adIsNotReady and no further provider is tried.
        if (index < mProviders.size()) {
            mProviders.get(index).cacheAd();
        } else {
            mDelegate.adIsNotReady();
        }
    }

    @Override
    public boolean isAdReady() {
        return mLoadedProvider != null;
    }

    @Override
    public void showAd() {
        if (mLoadedProvider == null) {
            mDelegate.adIsNotReady();
            return;
        }
        // The delegate hears adWillShow before the provider's show call.
        mDelegate.adWillShow();
        mLoadedProvider.show();
        // The counter is incremented before logging, so the first view of a session logs "1".
        mTimesShown++;
        Map<String, String> params = new HashMap<>();
        // The name is found by position: the index of mLoadedProvider in mProviders picks the
        // matching entry of mProviderNames.
        params.put(Analytics.ANALYTICS_REWARDEDADS_PARAM_PROVIDER, mProviderNames.get(mProviders.indexOf(mLoadedProvider)));
        params.put(Analytics.ANALYTICS_REWARDEDADS_PARAM_COUNTER, String.valueOf(mTimesShown));
        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_REWARDEDADS_EVENT_VIEW, params, false);
    }

    @Override
    public void onLocationLoaded(String location, InterstitialsAdsProviders provider) {
        mLoadedProvider = provider;
        mDelegate.adIsReady();
    }

    @Override
    public void onLocationFailed(String location, int error, InterstitialsAdsProviders provider) {
        // Advances whatever location or error is reported. With two providers, a failure at index
        // 0 caches index 1, and a second failure reaches index 2 and adIsNotReady.
        cacheFrom(mCachingIndex + 1);
    }

    @Override
    public void onClosed(String location, InterstitialsAdsProviders clicked) {
        // Cleared first, so isAdReady is false while the callbacks run. The reward is granted on
        // every close; adShouldNotReward is never called here.
        mLoadedProvider = null;
        mDelegate.adShouldReward();
        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_REWARDEDADS_EVENT_REWARD, null, false);
        mDelegate.adDidClose();
        // Restarting at index 0 tries the first provider first again for the next ad.
        cacheFrom(0);
    }

    /**
     * The shows are counted per session.
     */
    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        // Any state other than RESUME starts a new count, so the next view logs counter 1.
        if (resumeState != AppLifeCycleResumeState.RESUME) {
            mTimesShown = 0;
        }
    }
}
