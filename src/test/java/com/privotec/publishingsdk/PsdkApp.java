/*
 * Builds a fresh SDK host for each test. It creates an injector from FreshApp and a Robolectric
 * activity with a RelativeLayout added to its content view. It also starts a ConfigServer and
 * writes that server's domain into the ads settings as serverDomain. The constructor clears the
 * static banner, rewarded-ads and social-game delegates that ServiceManager holds, so delegates
 * set by an earlier test do not carry over. start then launches ServiceManager and records every
 * analytics event into analytics. heardBy and idle help tests watch life-cycle callbacks and drain
 * the main looper.
 */
package com.privotec.publishingsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.inject.Injector;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.FreshApp;
import com.privotec.mobile.services.StartupDelegateImpl;
import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import configserver.ConfigServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;

/**
 * The app's side of the SDK as MainActivity sets it up: a running activity with an overlay
 * layout, settings whose server is the configuration-server stand-in, and an analytics delegate
 * that keeps the SDK's events.
 */
public class PsdkApp {
	public final Injector injector;
	public final Cocos2dxActivity main;
	public final RelativeLayout layout;
	public final ConfigServer server;
	/**
	 * The list is synchronized because tests read it while the SDK may log events from threads
	 * other than the test thread.
	 */
	public final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());

	public PsdkApp() throws Exception {
		injector = FreshApp.start();
		main = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		layout = new RelativeLayout(main);
		((ViewGroup) main.findViewById(android.R.id.content)).addView(layout);
		server = new ConfigServer();
		// This writes into the map that getAdsConfig returns, and tests put further settings the
		// same way before calling start.
		ads().put("serverDomain", server.getDomain());
		ServiceManager.setBannersDelegateAndLayout(null, null);
		ServiceManager.setRewardedAdsDelegate(null);
		ServiceManager.setSocialGameDelegate(null);
	}

	public Map<String, String> ads() {
		return injector.getInstance(ConfigurationService.class).getAdsConfig();
	}

	public ServiceManager start() {
		// "en" is the language the SDK is started with, and PsdkCoreTest expects it to appear in
		// the configuration query as language=en.
		ServiceManager manager = ServiceManager.start(main, new StartupDelegateImpl(main), "en");
		manager.initializeAnalyticsWithDelegate(new AnalyticsDelegate() {
			@Override
			public void init(String appKey) {
			}

			@Override
			public void logEvent(String event, Map<String, String> params, boolean timed) {
				// TreeMap sorts the keys, so params {b=2, a=1} for event "X" are stored as "X
				// {a=1, b=2}" and tests can match fixed strings. Null params store only the event
				// name.
				analytics.add(event + (params == null ? "" : " " + new TreeMap<String, String>(params)));
			}

			@Override
			public void endLogEvent(String event, Map<String, String> params) {
			}

			@Override
			public void endSession() {
			}
		});
		return manager;
	}

	/** What a service registered with the life cycle hears: the resume states, and "paused". */
	public static List<String> heardBy(AppLifeCycleMgr life) {
		final List<String> heard = new ArrayList<String>();
		// The returned list fills as callbacks arrive, so read it after the life-cycle calls; a
		// resume then a pause gives, for example, ["RESUME", "paused"].
		life.register(new AppLifeCycleDelegate() {
			@Override
			public void onResume(AppLifeCycleResumeState state) {
				heard.add(state.name());
			}

			@Override
			public void onPaused() {
				heard.add("paused");
			}
		});
		return heard;
	}

	public static void idle() {
		// Runs every task queued on the main looper so far, so UI work the SDK posts is done
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
