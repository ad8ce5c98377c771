/*
 * Banner settings read as strings from the "banners" configuration type. Each key takes its
 * fetched value, or else its startup default, and bool and int parsing sit on top of that. Every
 * fetch result, success or not, goes to the delegate with a flag that is false only on the first
 * fetch.
 */
package com.privotec.publishingsdk.banners;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * The banners settings: the startup data, overlaid by the fetched "banners" configuration. Each
 * fetch tells the delegate, as not running the first time in the run and as running after.
 */
public class BannersConfiguration extends AppLifeCycleDelegate implements Language, ConfigurationFetcherDelegate {
    private final ConfigurationFetcherHelper mConfiguration;
    private final BannersConfigurationDelegate mDelegate;
    private boolean mRunning = false;

    public BannersConfiguration(Map<String, String> configurationData, PublishingSDKAppInfo appInfo, String store,
                                String userId, String orientation, BannersConfigurationDelegate delegate) {
        mDelegate = delegate;
        // The helper registers with the SDK's configuration fetcher through
        // ServiceManager.instance(), so that fetcher must already exist.
        mConfiguration = new ConfigurationFetcherHelper(configurationData, "banners", this);
    }

    @Override
    public void onConfigurationFetched(boolean success) {
        // The old value is read before the flag is set, so the first call passes false and every
        // later call passes true.
        boolean isRunning = mRunning;
        mRunning = true;
        mDelegate.onConfigurationUpdate(isRunning);
    }

    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
    }

    public String getString(String key) {
        return mConfiguration.getString(key);
    }

    /**
     * "yes" and "true" are true.
     */
    public boolean getBool(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        // Any other present value, such as "no", "1" or "", gives false rather than the default.
        return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key gives null, and parseInt rejects it with NumberFormatException, so the
            // default is returned; a padded value like " 5" also falls back to the default.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void setLanguage(String language) {
    }
}
