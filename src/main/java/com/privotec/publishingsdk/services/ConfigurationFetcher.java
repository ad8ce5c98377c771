package com.privotec.publishingsdk.services;

import java.util.Map;

/**
 * The remote configuration: the types asked for, and their values once fetched.
 */
public interface ConfigurationFetcher {
    void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate);

    void addConfigurationType(String configType);

    Map<String, String> getDictionary(String name);

    String getString(String name);
}
