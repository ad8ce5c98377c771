/*
 * Checks the analytics service under Robolectric against what FlurryAgent and the Google Analytics
 * tracker record. The tests cover which calls become events or hits, how parameters and timed
 * events are formatted, that nothing is logged after stopAnalytics, and which time-zone event is
 * written. Each test starts a fresh injector and activity and clears the recorded Flurry events.
 * The default time zone is restored afterwards because one test changes it.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.inject.Injector;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

	/**
	 * Captured when the test object is built, before any test changes the JVM-wide default.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();
	private Injector injector;
	private AnalyticsService analytics;
	private Cocos2dxActivity activity;

	@Before
	public void startApp() throws Exception {
		injector = FreshApp.start();
		analytics = injector.getInstance(AnalyticsService.class);
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		FlurryAgent.getEvents().clear();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	@Test
	public void eventsReachFlurryUntilStop() {
		activity.startAnalytics();
		assertEquals("ANALYTICS_KEY", FlurryAgent.getSessionKey());

		analytics.logEvent("Started", false);
		analytics.logEventWithParam("Level", "Number", "3", false);
		analytics.logEventWithParam2("Pair", "a", "1", "b", "2", false);
		analytics.logEventWithParam3("Three", "a", "1", "b", "2", "c", "3", true);
		analytics.endTimedEvent("Three");
		// Twelve pairs are passed in; the assertions below expect only the first ten to reach the
		// event.
		analytics.logEventWithParams("Many", "k1,k2,k3,k4,k5,k6,k7,k8,k9,k10,k11,k12",
				"1,2,3,4,5,6,7,8,9,10,11,12", false);
		analytics.sendView("Menu");

		List<String> events = FlurryAgent.getEvents();
		assertEquals("Started {}", events.get(0));
		assertEquals("Level {Number=3}", events.get(1));
		assertTrue(events.get(2).startsWith("Pair {") && events.get(2).contains("a=1") && events.get(2).contains("b=2"));
		// Passing true as the last argument marks the event as timed, which shows as the " timed"
		// suffix.
		assertTrue(events.get(3).endsWith(" timed") && events.get(3).contains("c=3"));
		assertEquals("end Three", events.get(4));
		assertTrue(events.get(5).contains("k10=10"));
		assertTrue(!events.get(5).contains("k11") && !events.get(5).contains("k12"));
		// sendView counts as a page view and is not added to the events list.
		assertEquals(1, FlurryAgent.getPageViews());

		activity.stopAnalytics();
		assertNull(FlurryAgent.getSessionKey());
		analytics.logEvent("After stop", false);
		// events is the live list, so a size still at 6 shows that the call after stopAnalytics
		// logged nothing.
		assertEquals(6, events.size());
	}

	@Test
	public void googleGetsEventsAndTimings() throws Exception {
		// The provider is switched by stopping, changing the "analyticsProvider" setting and
		// starting again.
		activity.stopAnalytics();
		injector.getInstance(ConfigurationService.class).set("analyticsProvider", "google");
		activity.startAnalytics();
		List<String> hits = GoogleAnalytics.getInstance(activity).getTracker("ANALYTICS_KEY").getHits();
		hits.clear();

		analytics.logEventWithParam2("Pair", "a", "1", "b", "2", false);
		analytics.logEventWithParam("Timed", "k", "v", true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		analytics.endTimedEvent("Timed");
		analytics.endTimedEvent("Timed");

		// Each parameter of Pair becomes its own event hit, in order. The timed event yields no
		// hit when it is logged and one timing hit at its first end; the second end adds nothing.
		assertEquals(Arrays.asList("event Pair a 1 1", "event Pair b 2 0", "timing Timed k v"), hits);
		assertTrue(FlurryAgent.getEvents().isEmpty());
	}

	@Test
	public void timeZoneIsLoggedAsUsOrNot() {
		activity.startAnalytics();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		CopaHelper copa = new CopaHelper();
		assertTrue(copa.isUS());
		copa.writeAnalitics();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		// A fresh helper is made after each change of time zone.
		new CopaHelper().writeAnalitics();

		// Chicago counts as a US zone and logs TimeZoneUS. Paris logs TimeZone. Each event carries
		// the zone id.
		assertEquals(Arrays.asList("TimeZoneUS {Zone=America/Chicago}", "TimeZone {Zone=Europe/Paris}"),
				FlurryAgent.getEvents());
	}
}
