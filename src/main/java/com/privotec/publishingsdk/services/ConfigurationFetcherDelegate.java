package com.privotec.publishingsdk.services;

/**
 * Hears each fetch of the remote configuration: true when a configuration is there to use.
 */
public interface ConfigurationFetcherDelegate {
    void onConfigurationFetched(boolean success);
}
