/*
 * Drives banners through a PSDKBannersServiceWrapper on top of a PsdkApp. Each test first puts ads
 * settings, then calls startBanners. That installs a BannersDelegate that records "update",
 * "failed" and "shown" into heard, inits the wrapper, starts the SDK and resumes the life cycle.
 * Assertions inspect ad views found in app.layout, their RelativeLayout rules, the heard list and
 * the analytics strings. Settings changed later on the server are picked up by pausing, advancing
 * the shadow clock 400 seconds and resuming.
 */
package com.privotec.publishingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mdotm.android.view.MdotMAdView;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;
import com.privotec.publishingsdk.banners.BlockingView;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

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
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Banners as the game drives them, through PSDKBannersServiceWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkBannersTest {

	private PsdkApp app;
	private final PSDKBannersServiceWrapper banners = new PSDKBannersServiceWrapper();
	/**
	 * The list is synchronized because delegate callbacks may come from SDK threads while the test
	 * reads it.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by startBanners and kept so tests can pause and resume the same life-cycle manager.
	 */
	private AppLifeCycleMgr life;

	@Before
	public void startApp() throws Exception {
		app = new PsdkApp();
	}

	@After
	public void stopServer() {
		// Stops the ConfigServer each PsdkApp starts, so the next test's server starts fresh.
		app.server.stop();
	}

	/**
	 * providers is a JSON array string that is stored as bannersProviders. Other settings must
	 * already be in ads() when this runs, because it starts the SDK.
	 */
	private void startBanners(String providers) {
		app.ads().put("bannersProviders", providers);
		ServiceManager.setBannersDelegateAndLayout(app.layout, new BannersDelegate() {
			@Override
			public void onBannerConfigurationUpdate() {
				heard.add("update");
			}

			@Override
			public void onBannerFailed() {
				heard.add("failed");
			}

			@Override
			public void onBannerShown() {
				heard.add("shown");
			}
		});
		// The delegate and layout are set before init and start, so the wrapper and SDK see them
		// from the first configuration.
		banners.init(app.main);
		life = app.start().getAppLifeCycleMgr();
		life.onResume();
		// Lets the work posted by start and the resume run before the test asserts anything.
		PsdkApp.idle();
	}

	/** The ad views of one kind in the layout, looking inside containers. */
	private <T extends View> T adView(Class<T> kind) {
		// Searches only one level deep. A match is either a direct child of the wanted kind, or a
		// RelativeLayout child whose first child is of that kind. The first match in child order
		// wins, and null means none was found.
		for (int i = 0; i < app.layout.getChildCount(); i++) {
			View child = app.layout.getChildAt(i);
			if (kind.isInstance(child)) {
				return kind.cast(child);
			}
			if (child instanceof RelativeLayout && ((RelativeLayout) child).getChildCount() > 0
					&& kind.isInstance(((RelativeLayout) child).getChildAt(0))) {
				return kind.cast(((RelativeLayout) child).getChildAt(0));
			}
		}
		return null;
	}

	private static int rule(View view, int verb) {
		// Gives the value of one RelativeLayout rule, where RelativeLayout.TRUE means the rule is
		// set. It throws ClassCastException if the view's params are not RelativeLayout params.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void theFirstProviderThatLoadsIsShownAtTheBottomUntilHidden() {
		// Four entries: one inmobi, one with a provider name the SDK does not know, one with no
		// provider, and one startapp with a key of two parts joined by ";". The assertions expect
		// the shown banner to be the StartApp BannerStandard.
		startBanners("[{\"provider\":\"inmobi\",\"adKey\":\"k1\"},{\"provider\":\"unknownnet\",\"adKey\":\"k2\"},"
				+ "{\"adKey\":\"k3\"},{\"provider\":\"startapp\",\"adKey\":\"dev;app\"}]");
		assertTrue(banners.isActive());
		assertFalse(banners.isAlignedToTop());

		assertTrue(banners.show());
		PsdkApp.idle();

		BannerStandard banner = adView(BannerStandard.class);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
		// The exact list also shows that no "failed" was heard for the entries that did not show.
		assertEquals(Arrays.asList("update", "shown"), heard);
		assertTrue(app.analytics.contains("TT Mediation Banner Ads {Ad Received=StartApp}"));
		assertTrue(app.analytics.contains("TT Mediation Banner Ads {Ad Impression=StartApp}"));
		banner.performClick();
		assertTrue(app.analytics.contains("TT Mediation Banner Ads {Ad Click=StartApp}"));

		banners.hide();
		PsdkApp.idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void houseAdsComeLastAndTheSettingsAreFollowed() {
		// The house ad is a JSON object with the bundleId to promote and the title its TextView
		// shows. The three "yes" flags are checked by the assertions at the end.
		app.ads().put("houseAd", "{\"bundleId\":\"com.example.other\",\"title\":\"Play Other\"}");
		app.ads().put("showAdsAtTop", "yes");
		app.ads().put("scaleScene", "yes");
		app.ads().put("showBlockingAdsView", "yes");
		startBanners("[{\"provider\":\"inmobi\",\"adKey\":\"k1\"}]");

		assertTrue(banners.show());
		PsdkApp.idle();

		TextView houseAd = adView(TextView.class);
		assertEquals("Play Other", houseAd.getText().toString());
		assertEquals(RelativeLayout.TRUE, rule(houseAd, RelativeLayout.ALIGN_PARENT_TOP));
		// The BlockingView is expected at index 0, beneath the ad views added after it.
		assertTrue(app.layout.getChildAt(0) instanceof BlockingView);
		assertTrue(app.analytics.contains("House ads View {Bundle Id=com.example.other}"));
		houseAd.performClick();
		Intent store = shadowOf(app.main).getNextStartedActivity();
		// Clicking the house ad opens the store page whose id is the house ad's bundleId.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.other", store.getDataString());
		assertTrue(app.analytics.contains("House ads {Bundle Id=com.example.other}"));

		assertTrue(banners.isAlignedToTop());
		assertTrue(banners.shouldScaleScene());
		assertTrue(banners.isBlockingViewNeeded());
		// The height is compared exactly, with a delta of 0.
		assertEquals(60f, banners.getAdHeight(), 0);
	}

	@Test
	public void withNothingToShowTheAppHearsTheFailure() {
		// With showBannerAds set to "no", the wrapper is inactive and show returns false, even
		// though a provider is listed.
		app.ads().put("showBannerAds", "no");
		startBanners("[{\"provider\":\"inmobi\",\"adKey\":\"k1\"}]");
		assertFalse(banners.isActive());
		assertFalse(banners.show());
		// Switches banners on from the server. The pause, a 400-second jump on the shadow clock
		// and a resume get the new settings applied; show then succeeds, but only "failed" follows
		// the update.
		app.server.configure("com.privotec.monsterhair", "{\"banners\":{\"showBannerAds\":\"yes\"}}");
		life.onPaused();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
		life.onResume();

		assertTrue(banners.show());
		PsdkApp.idle();
		assertEquals(Arrays.asList("update", "failed"), heard);
	}

	@Test
	public void theDisplayTimeRotatesAdsAndAnUpdateRebuildsTheProviders() throws Exception {
		// An adDisplayTime of "1" goes with real Thread.sleep calls rather than shadow-clock
		// advances. The test therefore expects the rotation timer to run in real time.
		app.ads().put("adDisplayTime", "1");
		startBanners("[{\"provider\":\"admob\",\"adKey\":\"am\"}]");
		Thread.sleep(1000);
		PsdkApp.idle();
		assertTrue(banners.show());
		PsdkApp.idle();
		AdView admob = adView(AdView.class);
		assertEquals(View.VISIBLE, admob.getVisibility());
		Thread.sleep(1600);
		PsdkApp.idle();
		// Two impressions: one from show, and one more once the 1-second display time passed
		// during the 1.6-second sleep.
		assertEquals(2, Collections.frequency(app.analytics, "TT Mediation Banner Ads {Ad Impression=Admob}"));

		// The new configuration replaces the admob provider with a single mdotm one.
		app.server.configure("com.privotec.monsterhair",
				"{\"banners\":{\"bannersProviders\":[{\"provider\":\"mdotm\",\"adKey\":\"mk\"}]}}");
		life.onPaused();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
		life.onResume();
		// Hiding then showing again makes the wrapper display the rebuilt provider list.
		banners.hide();
		assertTrue(banners.show());
		PsdkApp.idle();

		assertEquals(View.VISIBLE, adView(MdotMAdView.class).getVisibility());
		assertEquals(Arrays.asList("update", "shown", "shown"), heard);
		// The old AdView stays in the layout as the same instance, only set to GONE.
		assertSame(admob, adView(AdView.class));
		assertEquals(View.GONE, admob.getVisibility());
	}
}
