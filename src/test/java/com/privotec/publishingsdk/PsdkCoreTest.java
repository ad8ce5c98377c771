/*
 * Checks ServiceManager's life cycle, configuration fetch and AppsFlyer reporting against a
 * PsdkApp and its ConfigServer. startListening starts the SDK and records each fetch result in
 * fetched, along with the thread of the latest callback in fetchedOn. Time away from the app is
 * simulated by advancing the shadow system clock. Log output is read back through ShadowLog.
 */
package com.privotec.publishingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The life cycle, the remote configuration and AppsFlyer, through ServiceManager.start.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkCoreTest {

	private static final String BUNDLE = "com.privotec.monsterhair";
	private PsdkApp app;
	/**
	 * The list is synchronized and fetchedOn is volatile because the offline test expects fetch
	 * callbacks on a thread other than the main looper's.
	 */
	private final List<Boolean> fetched = Collections.synchronizedList(new ArrayList<Boolean>());
	private volatile Thread fetchedOn;

	@Before
	public void startApp() throws Exception {
		app = new PsdkApp();
	}

	@After
	public void stopServer() {
		app.server.stop();
	}

	private ServiceManager startListening() {
		ServiceManager manager = app.start();
		manager.getConfigurationFetcher().addConfigurationFetcherDelegate(new ConfigurationFetcherDelegate() {
			@Override
			public void onConfigurationFetched(boolean success) {
				fetchedOn = Thread.currentThread();
				fetched.add(success);
			}
		});
		return manager;
	}

	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void away(long seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	@Test
	public void resumesAreTimedIntoResumeNewSessionAndRestart() {
		AppLifeCycleMgr life = app.start().getAppLifeCycleMgr();
		List<String> heard = PsdkApp.heardBy(life);
		// The expected list implies these rules for thresholds 60 and 600. The first resume gives
		// RESTART_APP. A 10-second gap gives RESUME, a 120-second gap NEW_SESSION, and a
		// 700-second gap RESTART_APP.
		life.setConfigParams(60, 600);

		life.onResume();
		life.onPaused();
		away(10);
		life.onResume();
		life.onPaused();
		away(120);
		life.onResume();
		life.onPaused();
		away(700);
		life.onResume();

		assertEquals(Arrays.asList("RESTART_APP", "paused", "RESUME", "paused", "NEW_SESSION", "paused", "RESTART_APP"),
				heard);
	}

	@Test
	public void theConfigurationIsFetchedCachedAndUsedWhenTheServerIsGone() throws Exception {
		// The payload has a log level, an appsflyer section and an "other" section. Only appsflyer
		// is expected to be readable as a dictionary; "other" gives null.
		app.server.configure(BUNDLE, "{\"psdkLogLevel\":\"3\",\"appsflyer\":{\"appsFlyerKey\":\"AF-KEY\"},\"other\":{\"x\":\"1\"}}");
		ServiceManager manager = startListening();

		manager.getAppLifeCycleMgr().onResume();

		// The first query must name the store, the bundle, the language passed in PsdkApp.start,
		// and the appsflyer type.
		String query = app.server.queries().get(0);
		assertTrue(query, query.contains("store=google") && query.contains("bundleId=" + BUNDLE)
				&& query.contains("language=en") && query.contains("type=appsflyer"));
		assertEquals(Arrays.asList(true), fetched);
		assertEquals("AF-KEY", manager.getConfigurationFetcher().getDictionary("appsflyer").get("appsFlyerKey"));
		assertNull(manager.getConfigurationFetcher().getDictionary("other"));
		// The first analytics event is the fetch timing report, whose params end with Time=1.
		assertTrue(app.analytics.get(0).startsWith("ConfigurationFetcher time to report {Connection="));
		assertTrue(app.analytics.get(0).endsWith("Time=1}"));

		File cache = new File(app.main.getCacheDir(), "ttpsdk/configuration.json");
		// The cache file is written off the test thread, so this polls up to 100 times at 100 ms
		// each (about 10 seconds). The server is stopped only afterwards, so the restart has to
		// rely on the cache.
		for (int i = 0; i < 100 && !cache.exists(); i++) {
			Thread.sleep(100);
		}
		app.server.stop();
		fetched.clear();
		ServiceManager restarted = startListening();
		// The cached log level can be read right after start, before any resume triggers a fetch.
		assertEquals("3", restarted.getConfigurationFetcher().getString("psdkLogLevel"));
		restarted.getAppLifeCycleMgr().onResume();
		// With the server gone, the fetch still reports success and the appsflyer key comes from
		// the cache.
		assertEquals(Arrays.asList(true), fetched);
		assertEquals("AF-KEY", restarted.getConfigurationFetcher().getDictionary("appsflyer").get("appsFlyerKey"));
	}

	@Test
	public void offlineResumesAreReplayedOnceTheNetworkIsBack() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the device look offline. The original NetworkInfo is kept so
		// it can be restored later.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AppLifeCycleMgr life = startListening().getAppLifeCycleMgr();

		life.onResume();
		life.onPaused();
		away(400);
		life.onResume();
		// Both resumes, the first and the one after 400 seconds away, report false, and no query
		// reaches the server.
		assertEquals(Arrays.asList(false, false), fetched);
		assertTrue(app.server.queries().isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The connectivity broadcast tells the SDK the network is back. idle delivers it, then the
		// loop waits up to about 5 seconds for a third callback.
		app.main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PsdkApp.idle();
		for (int i = 0; i < 100 && fetched.size() < 3; i++) {
			Thread.sleep(50);
		}

		assertTrue(fetchedOn != Looper.getMainLooper().getThread());
		// Two offline resumes lead to exactly one query once online.
		assertEquals(1, app.server.queries().size());
		assertEquals(Arrays.asList(false, false, false), fetched);
	}

	@Test
	public void appsFlyerReportsOnceASession() {
		// The key comes from the ads settings, so no server configuration is needed for reporting.
		app.ads().put("appsFlyerKey", "DEFAULT-KEY");
		ServiceManager manager = app.start();
		AppLifeCycleMgr life = manager.getAppLifeCycleMgr();
		// Logs from start are cleared, so only the resumes below are counted.
		ShadowLog.clear();

		life.onResume();
		life.onPaused();
		life.onResume();
		life.onPaused();
		away(400);
		life.onResume();
		// The first two resumes, with no time between them, count as one session. The resume after
		// 400 seconds away counts as a second session, giving two reports.
		assertEquals(Arrays.asList("AppsFlyer:sendTrackingWithEvent called", "AppsFlyer:sendTrackingWithEvent called"),
				logged("AppsFlyerImpl"));
	}
}
