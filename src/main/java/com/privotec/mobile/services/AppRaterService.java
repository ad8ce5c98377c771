/*
 * Decides when to ask the user to rate the app and shows the rating dialog. Launch counts, the
 * first-launch time, the last prompt time and an already-rated flag live in the "apprater"
 * SharedPreferences. setMainActivity must run before start(), because the check reads the static
 * application service and app_launched reads the activity's preferences. When start() finds the
 * conditions met, it resets the count, records the prompt time and sends message 4 to the handler.
 * showRateDialog is static and reads the static texts from setTextParams and the package name from
 * setParams.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Singleton;
import com.privotec.mobile.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class AppRaterService {

	/**
	 * Static, so the dialog's click handlers can reach it; it is set only in setMainActivity.
	 */
	static ConfigurationService mConfigurationService;

	private static ApplicationService mApplicationService;
	Activity mainActivity = null;
	private static Handler mMainThreadHandler = null;
	private static boolean mRateAlways = false;
	/**
	 * The three thresholds below default to 3 and are shared by all instances; setParams overrides
	 * them.
	 */
	private static double mDaysUntilPrompt = 3;
	private static int mLaunchesUntilPrompt = 3;
	private static double mDaysBeforeReminding = 3;
	private static String mAppTitle;
	private static String mAppMessage;
	private static String mAppRateButton;
	private static String mAppLaterButton;
	static String mAppPackageName = "";

	public void start() {
		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("In start of App Rater");

		// true makes this launch count and lets the check post the prompt message.
		app_launched(true);
	}

	/**
	 * Checks the rules in this order: network, rate-always, first launch, days since first launch,
	 * launch count, already rated, reminder delay. With bReadOnly false, it stages writes on ed
	 * and leaves the commit to the caller.
	 */
	static public boolean ratingConditionsHaveBeenMetImpl(final SharedPreferences prefs, SharedPreferences.Editor ed,
			boolean bReadOnly) {
		// The stored count plus one counts the current launch. With the default threshold of 3, a
		// stored 2 becomes 3, which passes the check.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		if (!bReadOnly)
			ed.putLong("launch_count", launch_count);

		// Requires setMainActivity to have set mApplicationService already.
		ConnectivityManager cm = (ConnectivityManager) mApplicationService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo() == null)
		{
			// no network nor wifi connectivity available 
			return false;
		}
		
		// Rate-always skips every rule below except the network check above it.
		if (mRateAlways)
			return true;
		
		// Get date of first launch; the first launch itself never prompts
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			if (!bReadOnly)
				ed.putLong("date_firstlaunch", date_firstLaunch);
			// The first recorded launch always fails the check. In read-only mode nothing is
			// stored, so an unset date fails on every call.
			return false;
		}

		// Wait at least n days before opening
		if (System.currentTimeMillis() < date_firstLaunch + 
				(mDaysUntilPrompt * 24 * 60 * 60 * 1000)) {
			// Days are converted to milliseconds as a double, so fractions work. For example, 3
			// days is 3 × 86,400,000 = 259,200,000 ms after the first launch.
			return false;
		}

		// Wait at least n launches before opening
		if (launch_count < mLaunchesUntilPrompt) 
			return false;
		else 
		{
			// Set by the rate button in showRateDialog, this flag blocks every later prompt.
			if (prefs.getBoolean("already_rated_this_app", false)==true)
				return false;

			Long date_remaind_me = prefs.getLong("remaind_me_date", 0);
			// The reminder date is written each time a prompt is triggered. After a prompt, no new
			// one comes until mDaysBeforeReminding days have passed. A zero date means no prompt
			// has been shown yet.
			if (date_remaind_me != 0 && System.currentTimeMillis() < date_remaind_me +  (mDaysBeforeReminding * 24 * 60 * 60 * 1000))
				return false;
			return true;
		}	
	}


	public AppRaterService()
	{

	}

	/**
	 * -1 for any numeric argument keeps that threshold's current value. The package name is always
	 * replaced.
	 */
	public void setParams(String appPackageName, double daysUntilPrompt, int launchesUntilPrompt, double daysBeforeReminding)
	{
		mAppPackageName = appPackageName;
		if (daysUntilPrompt!=-1)
			mDaysUntilPrompt = daysUntilPrompt;

		if (launchesUntilPrompt!=-1)
			mLaunchesUntilPrompt = launchesUntilPrompt;

		if (daysBeforeReminding!=-1)
			mDaysBeforeReminding = daysBeforeReminding;
	}

	public void setMainActivity(Activity activity, Handler mainThreadHandler, ApplicationService applicationService, ConfigurationService configurationService)
	{
		mainActivity = activity;
		mMainThreadHandler = mainThreadHandler;
		mApplicationService = applicationService;
		mConfigurationService = configurationService;
		// Neither counts this launch nor checks; start() counts it and may post.
		app_launched(false);
	}

	/**
	 * The texts are stored in static fields that showRateDialog reads later, so this must run
	 * before the dialog is built.
	 */
	public void setTextParams(String AppMessage, String AppTitle, String AppRateButton, String AppLaterButton)
	{
		mAppTitle = AppTitle;
		mAppMessage = AppMessage;
		mAppRateButton = AppRateButton;
		mAppLaterButton = AppLaterButton;
	}

	/**
	 * Read-only: nothing is counted or stored. The editor passed in is never committed.
	 */
	public boolean ratingConditionsHaveBeenMet() {
		final SharedPreferences prefs = mainActivity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		return ratingConditionsHaveBeenMetImpl(prefs, prefs.edit(), true);
	}

	public void setRateAlways(boolean bVal) {
		mRateAlways = bVal;
	}

	/**
	 * Only if bSetHandler is true: runs the rating check, staging its writes, and when it passes
	 * restarts the launch count, starts the reminder delay and sends the message.
	 */
	public void app_launched(boolean bSetHandler)
	{
		final SharedPreferences prefs = mainActivity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		// The launch count is written back only when bSetHandler is true. With false, the check is
		// skipped and the commit below has nothing to write.
		if (bSetHandler && ratingConditionsHaveBeenMetImpl(prefs, ed,  false))
		{
			// Reset the launch count
			ed.putLong("launch_count", 0);

			// Remind later - launch prompt may show again (If conditions are met)
			ed.putLong("remaind_me_date", System.currentTimeMillis());

			if (bSetHandler==true)
			{
				Message msgObj = new Message();
				msgObj.what = 4;
				// This goes through the handler passed to setMainActivity instead of opening the
				// dialog from here.
				mMainThreadHandler.sendMessage(msgObj);
			}
		}
		// A single commit saves the incremented count, the first-launch date and the resets
		// together.
		ed.commit();
	}

	/**
	 * Static, so it can run without an instance. It relies on the static texts, package name and
	 * configuration service having been set.
	 */
	public static void showRateDialog(final Context context, final AppLauncherService appLauncherService) 
	{
		if (mAppPackageName == null)
			return;

		final Dialog dialog = new Dialog(context);
		dialog.setTitle(mAppTitle);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setText(mAppMessage);
		// The message width is a fixed 240 pixel value.
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addView(tv);

		Button b1 = new Button(context);
		b1.setText(mAppRateButton);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				if (ed != null)
				{
					// The flag is saved before the store lookup. Even if no store URL is opened,
					// the user is never prompted again.
					ed.putBoolean("already_rated_this_app", true);
					ed.commit();
				}

				// Only the configured values "google" and "amazon" produce a URL. Any other value,
				// or a missing value, just closes the dialog.
				String store = mConfigurationService.get("store");
				if (store != null)
				{
					String url = null;
					String flurryEvent = null;
					AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);			
					if (store.equals("google"))
					{
						url = "https://play.google.com/store/apps/details?id=" + mAppPackageName;				
						flurryEvent = AnalyticsService.FLURRY_EVENT_APP_RATER_GOOGLE;
					}
					else if (store.equals("amazon"))
					{
						url = "http://www.amazon.com/gp/mas/dl/android?p=" + mAppPackageName;
						flurryEvent = AnalyticsService.FLURRY_EVENT_APP_RATER_AMAZON;
					}			
					if (url != null && flurryEvent != null)
					{
						ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni();
						// The store opens and the analytics event is logged only when this native
						// gate returns true.
						if (actionUtilsWrapperJni.displayGateBeforeRateUs(url))
						{
							appLauncherService.OpenAppImpl(" ", url);
							analyticsService.logEventWithParam(flurryEvent, AnalyticsService.FLURRY_PARAM_APP_NAME, mAppPackageName, false);			
						}
					}
				}
				// Closes the dialog in every case, whether or not a store page was opened.
				dialog.dismiss();
			}
		});        
		ll.addView(b1);

		Button b3 = new Button(context);
		b3.setText(mAppLaterButton);
		// "Later" records nothing. The reminder delay already started when app_launched wrote the
		// prompt date.
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});        
		ll.addView(b3);

		dialog.setContentView(ll);        
		dialog.show(); 
	}        
}
