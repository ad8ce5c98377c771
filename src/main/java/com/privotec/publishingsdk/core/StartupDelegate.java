package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Gives the SDK its startup configuration: providers, keys, server, store and orientation.
 */
public interface StartupDelegate {
    /**
     * Called once for each start; the keys read include store, orientation and appsFlyerKey.
     */
    Map<String, String> getStartupConfiguration();
}
