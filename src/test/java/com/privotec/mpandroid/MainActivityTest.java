/*
 * Starts MainActivity with its application and checks that the start and each lifecycle step reach
 * the SDK's ServiceManager, Chartboost, Flurry analytics and the game. Each test gets a fresh
 * injector and a ConfigServer whose domain goes into the ads config, and the server is stopped
 * afterwards. launch() takes the activity through setup, gives it window focus and idles the SDK,
 * then stores what the game heard so far and clears the record, so each test asserts only the
 * calls it causes. Services are fetched from the same injector the activity uses, and queued work
 * runs only on PsdkApp.idle().
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;
import com.google.inject.Injector;
import com.privotec.mobile.services.AudioManagerService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.FreshApp;
import com.privotec.mobile.services.InterstitialAdGeneratorService;
import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.LocalNotificationService;
import com.privotec.mobile.services.ProgressDialogService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.webview.WebViewService;
import com.privotec.publishingsdk.PsdkApp;
import com.privotec.publishingsdk.core.ServiceManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import configserver.ConfigServer;
import nativegame.NativeGame;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity as Robolectric starts it with its application.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Injector injector;
	private ConfigServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private List<String> gameHeardAtStart;

	@Before
	public void startApp() throws Exception {
		injector = FreshApp.start();
		server = new ConfigServer();
		config().getAdsConfig().put("serverDomain", server.getDomain());
		// These static fields keep their values between tests, so they are set back to a live
		// activity and no ServiceManager before each start.
		ReflectionHelpers.setStaticField(MainActivity.class, "mActivityDestroyed", false);
		ReflectionHelpers.setStaticField(MainActivity.class, "sm", null);
		// Also static in ServiceManager; cleared so no delegate from an earlier test is left
		// behind.
		ServiceManager.setRewardedAdsDelegate(null);
		FlurryAgent.getEvents().clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ConfigurationService config() {
		return injector.getInstance(ConfigurationService.class);
	}

	private MainActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		controller.windowFocusChanged(true);
		PsdkApp.idle();
		// Calls heard while starting are kept here; the first test checks them.
		gameHeardAtStart = NativeGame.calls();
		NativeGame.reset();
		return main;
	}

	@Test
	public void theStartSetsUpTheServicesAndTheFirstFocusStartsTheSdk() {
		launch(null);

		assertSame(injector, DI.getRootInjector());
		assertEquals("ANALYTICS_KEY", FlurryAgent.getSessionKey());
		assertTrue(FlurryAgent.getEvents().get(0).startsWith("Device Info {"));
		assertTrue(FlurryAgent.getEvents().get(0).contains("Device Idiom=Phone"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertEquals("CHARTBOOST_APP_ID", Chartboost.getAppId());
		assertTrue(Chartboost.isStarted());
		assertTrue(FlurryAgent.getEvents().toString().contains("TimeZone"));

		// The game's layout must sit inside the activity's frame layout.
		assertSame(ReflectionHelpers.getField(main, "mFramelayout"), main.getRelativeLayout().getParent());
		ServiceManager sdk = ServiceManager.instance();
		assertNotNull(sdk.getBanners());
		assertNotNull(sdk.getRewardedAdsService());
		assertNotNull(sdk.getSocialGameService());
		// During the start the game hears exactly these two calls, in this order.
		assertEquals(Arrays.asList("onBannerConfigurationUpdate()", "adIsReady()"), gameHeardAtStart);
		assertTrue(FlurryAgent.getEvents().toString().contains("ConfigurationFetcher time to report"));
		ShadowLog.clear();
		// Of the two messages logged at levels 2 and 3, exactly one reaches the Android log under
		// the "Psdk" tag.
		sdk.getLogger().log("Psdk", "two", 2);
		sdk.getLogger().log("Psdk", "three", 3);
		assertEquals(1, ShadowLog.getLogsForTag("Psdk").size());

		List<String> heard = PsdkApp.heardBy(ServiceManager.instance().getAppLifeCycleMgr());
		controller.pause();
		// A 400-second gap between pause and resume is reported as a new session, where a pause
		// and resume with no clock advance is reported as RESUME.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
		controller.resume();
		assertEquals(Arrays.asList("paused", "NEW_SESSION"), heard);

		injector.getInstance(ProgressDialogService.class).showProgressDialog(true);
		PsdkApp.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutAnAdsConfigThereAreNoRewardedAds() {
		// With the ads config cleared, even the server domain is gone, and the SDK starts without
		// a rewarded ads service.
		config().getAdsConfig().clear();
		launch(null);
		assertNull(ServiceManager.instance().getRewardedAdsService());
	}

	@Test
	public void aRecreatedActivityStartsTheSdkWhenCreated() {
		launch(null);
		ServiceManager first = ServiceManager.instance();
		controller.saveInstanceState(new Bundle());
		// The recreated activity only goes through create, yet a new ServiceManager is already in
		// place and its layout is set up.
		MainActivity recreated = Robolectric.buildActivity(MainActivity.class).create().get();
		assertNotSame(first, ServiceManager.instance());
		assertSame(ReflectionHelpers.getField(recreated, "mFramelayout"), recreated.getRelativeLayout().getParent());
	}

	@Test
	public void theLifeCycleReachesTheSdkChartboostAnalyticsAndTheGame() {
		launch(null);
		List<String> heard = PsdkApp.heardBy(ServiceManager.instance().getAppLifeCycleMgr());
		// Stopping ends Chartboost and the Flurry session; starting again brings Chartboost back.
		controller.pause().stop();
		assertFalse(Chartboost.isStarted());
		assertNull(FlurryAgent.getSessionKey());
		controller.start().resume();
		assertTrue(Chartboost.isStarted());
		assertEquals(Arrays.asList("paused", "RESUME"), heard);

		injector.getInstance(ChartboostServiceImpl.class).showInterstitial("Level End");
		PsdkApp.idle();
		// The first back press closes the Chartboost interstitial and only the second reaches the
		// game.
		main.onBackPressed();
		main.onBackPressed();
		assertEquals(Arrays.asList("onChartboostCached(Level End)", "onChartboostLoad(Level End, false)",
				"onChartboostClose(Level End)", "backButtonPressed()"), NativeGame.calls());
	}

	@Test
	public void resultsGoToTheWebViewAndTheSocialGame() {
		launch(null);
		WebViewService webView = injector.getInstance(WebViewService.class);
		webView.openWebViewWithUrl("https://example.org", 50, 50, 80, 80, 90, 90, "platform/webview/close.png", "");
		IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		// The page's result marks it closed, so the closeWebView() below starts nothing.
		shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, null);
		shadowOf(main).clearNextStartedActivities();
		webView.closeWebView();
		assertNull(shadowOf(main).getNextStartedActivity());

		// Coming back to the foreground asks for sign-in once, with request code 1661, and only
		// one such request is started.
		controller.pause().stop().start().resume();
		IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1661, signIn.requestCode);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("onSignInSucceeded()"), NativeGame.calls());
		// After a successful sign-in a further round trip to the background asks for nothing.
		controller.pause().stop().start().resume();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void notificationsAreScheduledPostedAndTappedThrough() throws Exception {
		launch(null);
		LocalNotificationService notifications = injector.getInstance(LocalNotificationService.class);
		UserDataService userData = injector.getInstance(UserDataService.class);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

		// Scheduling "daily" a second time keeps its id 1000 and replaces its alarm; "weekly" gets
		// 1001, and the next free id, 1002, is stored.
		notifications.scheduleNotification("daily", 3600, "Come back!", "sounds/bell.mp3", "{\"gift\":1}");
		notifications.scheduleNotification("daily", 7200, "Come back!", "sounds/bell.mp3", "{\"gift\":1}");
		notifications.scheduleNotification("weekly", 9000, "We miss you", "sounds/bell.mp3", "{\"gift\":2}");
		assertEquals("1000", userData.get("LocalNotification_daily"));
		assertEquals("1001", userData.get("LocalNotification_weekly"));
		assertEquals("1002", userData.get("LocalNotification_maxUniqueId"));
		Intent alarm = null;
		Intent weeklyAlarm = null;
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
			times.add(scheduled.triggerAtTime);
			Intent saved = shadowOf(scheduled.operation).getSavedIntent();
			if ("daily".equals(saved.getStringExtra("notification_id"))) {
				alarm = saved;
			} else {
				weeklyAlarm = saved;
			}
		}
		// Only two alarms are left, at 7200000 ms and 9000000 ms, the delays in seconds times
		// 1000; the 3600-second alarm was replaced.
		assertEquals(Arrays.asList(7200000L, 9000000L), times);

		notifications.removeNotification("daily");
		assertNull(userData.get("LocalNotification_daily"));
		// The id stored for a notification is also the request code of its pending broadcast,
		// which is gone after removal.
		assertNull(PendingIntent.getBroadcast(main, 1000, new Intent(main, LocalNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE));
		notifications.removeAllNotification();
		assertNull(userData.get("LocalNotification_weekly"));

		// The daily alarm intent kept from before the removal still fires; with the activity in
		// the foreground it goes straight to the game, whose call ends in 3.
		new LocalNotificationReceiver().onReceive(main, alarm);
		assertEquals(Arrays.asList("notificationTapped(daily, Come back!, {\"gift\":1}, 3)"), NativeGame.calls());

		controller.pause();
		// With the activity paused the alarm posts a notification under id 1000; the sound file is
		// written under the external files dir first.
		File bell = new File(main.getExternalFilesDir(null), "sounds/bell.mp3");
		FileUtils.writeStringToFile(bell, "mp3");
		new LocalNotificationReceiver().onReceive(main, alarm);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getNotification(1000);
		assertEquals("Game", shadowOf(posted).getContentTitle().toString());
		assertEquals("Come back!", shadowOf(posted).getContentText().toString());
		assertEquals("file://" + bell.getAbsolutePath(), posted.sound.toString());
		// The same id with new message and params replaces notification 1000, and its tap reports
		// the new values.
		new LocalNotificationReceiver().onReceive(main, new Intent(alarm).putExtra("notification_message", "A bigger gift!").putExtra("extra_params", "{\"gift\":5}"));
		assertEquals("A bigger gift!", shadowOf(shadowOf(manager).getNotification(1000)).getContentText().toString());
		NativeGame.reset();
		// Tapping into the running activity arrives as a new intent, reported with 2 as the last
		// argument.
		controller.newIntent(shadowOf(shadowOf(manager).getNotification(1000).contentIntent).getSavedIntent());
		assertEquals(Arrays.asList("notificationTapped(daily, A bigger gift!, {\"gift\":5}, 2)"), NativeGame.calls());

		new LocalNotificationReceiver().onReceive(main, weeklyAlarm);
		NativeGame.reset();
		Intent tap = shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent();
		controller.newIntent(tap);
		assertEquals(Arrays.asList("notificationTapped(weekly, We miss you, {\"gift\":2}, 2)"), NativeGame.calls());
		NativeGame.reset();
		// The same tap when the activity has to be created is reported with 1 as the last
		// argument.
		Robolectric.buildActivity(MainActivity.class, tap).create();
		assertEquals(Arrays.asList("notificationTapped(weekly, We miss you, {\"gift\":2}, 1)"), NativeGame.calls());
	}

	@Test
	public void theMuteAlertTellsASilentDeviceAndRemembersDontShowAgain() {
		launch(null);
		AudioManagerService audio = injector.getInstance(AudioManagerService.class);
		AudioManager audioManager = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 0 counts as muted and volume 5 does not.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		assertTrue(audio.initMuteTest());
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertFalse(audio.initMuteTest());

		// The alert is shown twice, once to press the positive button and once the negative; each
		// press is logged to Flurry under its button name.
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			audio.displayMuteAlert("Sound is off", "OK", "Don't show again", "Turn the sound on", "mute-1");
			PsdkApp.idle();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Turn the sound on", shadowOf(alert).getMessage().toString());
			alert.getButton(button).performClick();
			PsdkApp.idle();
		}
		// "Don't show again" stores "0" under show_mute_alert.
		assertEquals("0", injector.getInstance(UserDataService.class).get("show_mute_alert"));
		assertTrue(FlurryAgent.getEvents().contains("Mute Pop-up Button Clicked {Button Name=Ok}"));
		assertTrue(FlurryAgent.getEvents().contains("Mute Pop-up Button Clicked {Button Name=Don't Show Again}"));
	}

	@Test
	public void interstitialsAreLoadedReportedShownAndClosedThroughAdMob() {
		// With child-directed treatment set to "no" the ad request is not marked child-directed.
		config().set("adsForChildDirectedTreatment", "no");
		launch(null);
		InterstitialAdGeneratorService interstitials = injector.getInstance(InterstitialAdGeneratorService.class);

		assertTrue(interstitials.requestInterstitialAd());
		PsdkApp.idle();
		// The AdMob interstitial is read from the delegate to check the request and to close the
		// ad as a user would.
		InterstitialAd ad = ReflectionHelpers.getField(interstitials.mDelegate, "mInterstitial");
		assertEquals(Arrays.asList("TEST_DEVICE_ID"), ad.getRequest().getTestDevices());
		assertFalse(ad.getRequest().isChildDirected());
		interstitials.showInterstitialAd();
		PsdkApp.idle();
		assertTrue(ad.isShowing());
		ad.close();

		// The game hears that an ad arrived and, after the close, that it closed, and nothing
		// else.
		assertEquals(Arrays.asList("onInterstitialAdReceived(true)", "onInterstitialAdClose()"), NativeGame.calls());
	}
}
