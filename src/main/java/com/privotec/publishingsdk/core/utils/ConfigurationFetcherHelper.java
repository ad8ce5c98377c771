package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * One configuration type of the remote configuration, with defaults: it asks the SDK's fetcher
 * for the type and passes its fetches on.
 */
public class ConfigurationFetcherHelper implements ConfigurationFetcherDelegate {
    private final Map<String, String> mDefaults;
    private final String mConfigName;
    private final ConfigurationFetcherDelegate mDelegate;
    private final ConfigurationFetcher mFetcher;

    public ConfigurationFetcherHelper(Map<String, String> defaults, String configName,
                                      ConfigurationFetcherDelegate delegate) {
        mDefaults = defaults;
        mConfigName = configName;
        mDelegate = delegate;
        // Must be built after ServiceManager.start has set the instance and made the fetcher.
        mFetcher = ServiceManager.instance().getConfigurationFetcher();
        // Registers for fetch results and asks for this type to be fetched.
        mFetcher.addConfigurationFetcherDelegate(this);
        mFetcher.addConfigurationType(configName);
    }

    @Override
    public void onConfigurationFetched(boolean success) {
        // Passes on every result, failed ones included.
        mDelegate.onConfigurationFetched(success);
    }

    /**
     * The fetched value of the key, else its default.
     */
    public String getString(String key) {
        // Read on every call with no caching here, so a later fetch shows at once.
        Map<String, String> fetched = mFetcher.getDictionary(mConfigName);
        String value = fetched == null ? null : fetched.get(key);
        // A fetched null also falls back to the default; a key found in neither gives null.
        return value != null ? value : mDefaults.get(key);
    }
}
