package com.privotec.mpandroid;

import com.privotec.mobile.services.ConfigurationService;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

/**
 * The app's side of the interstitial locations, made with the app's settings; the activity shows
 * the mute alert.
 */
public abstract class LocationAlertCreator implements LocationMgrDelegate {

	/**
	 * Kept for subclasses, which read the app's settings from it.
	 */
	protected final ConfigurationService mConfigurationService;

	public LocationAlertCreator(ConfigurationService configurationService) {
		mConfigurationService = configurationService;
	}

	/**
	 * Left abstract, so a subclass tied to the activity shows the alert.
	 */
	@Override
	public abstract void displayMuteAlert(String title, String okButtonTitle, String dontShowAgainButtonTitle,
			String content, String muteId);
}
