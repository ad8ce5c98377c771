/*
 * Builds the map the publishing SDK reads at startup. On each call it looks up
 * ConfigurationService through the root injector, copies its ads settings, and adds the store and
 * orientation values.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.privotec.mobile.services.di.DI;
import com.privotec.publishingsdk.core.StartupDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * The publishing SDK's startup configuration: the ads section of config.json, with the app's
 * store and orientation.
 */
public class StartupDelegateImpl implements StartupDelegate {

	/**
	 * The activity argument is neither stored nor used.
	 */
	public StartupDelegateImpl(Activity activity) {
	}

	@Override
	public Map<String, String> getStartupConfiguration() {
		ConfigurationService configurationService = DI.getRootInjector().getInstance(ConfigurationService.class);
		// A copy, so the added keys never reach ConfigurationService's own map. "store" and
		// "orientation" override any ads keys with the same names and are null when unset.
		Map<String, String> configuration = new HashMap<String, String>(configurationService.getAdsConfig());
		configuration.put("store", configurationService.get("store"));
		configuration.put("orientation", configurationService.get("orientation"));
		return configuration;
	}
}
