package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Singleton;

/**
 * Opens another app: the installed app of a package, else its page at the given URL.
 */
@Singleton
public class AppLauncherService {

	Activity mainActivity;

	/**
	 * Must be called before OpenAppImpl, which uses the activity.
	 */
	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void OpenAppImpl(String packageName, String url) {
		Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage(packageName.trim());
		if (intent == null) {
			// With no launchable app for the package, the URL is opened by whatever handles it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		mainActivity.startActivity(intent);
	}
}
