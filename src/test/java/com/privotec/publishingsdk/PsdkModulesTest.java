/*
 * Exercises the rewarded-ads, YouTube and StartApp adaptor modules through their bridge classes on
 * top of a PsdkApp. Calls the bridges make back into the game are read through NativeGame.calls().
 * Web views are checked with Robolectric shadows, and thumbnail downloads against a local
 * FileServer. startRewardedAds writes a single mdotm provider with the given key, sets the
 * rewarded delegate and starts the SDK before returning a new bridge.
 */
package com.privotec.publishingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.mdotm.android.view.MdotMInterstitial;
import com.privotec.mobile.services.AppRewardedAdsDelegate;
import com.privotec.mobile.services.RewardedAdsServiceBridge;
import com.privotec.mobile.services.YouTubeServiceBridge;
import com.privotec.publishingsdk.admob.StartAppBannerAdaptor;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fileserver.FileServer;
import nativegame.NativeGame;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rewarded ads, YouTube, the social game and the StartApp mediation adaptor.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkModulesTest {

	private PsdkApp app;

	@Before
	public void startApp() throws Exception {
		app = new PsdkApp();
	}

	@After
	public void stopServer() {
		app.server.stop();
	}

	private RewardedAdsServiceBridge startRewardedAds(String adKey) {
		// The key goes straight into the JSON, so an empty key gives "adKey":"". The not-ready
		// test expects nothing to load with that key.
		app.ads().put("rewardedAdsProviders", "[{\"provider\":\"mdotm\",\"adKey\":\"" + adKey + "\"}]");
		ServiceManager.setRewardedAdsDelegate(new AppRewardedAdsDelegate(app.main, true));
		app.start();
		// Lets the ad loading that start posts finish before the bridge is queried.
		PsdkApp.idle();
		return new RewardedAdsServiceBridge();
	}

	@Test
	public void aLoadedRewardedAdIsShownRewardedAndCachedAgain() {
		RewardedAdsServiceBridge rewarded = startRewardedAds("rk");
		assertTrue(rewarded.isAdReady());
		// The orientation is set to portrait here, yet landscape is expected after the ad closes,
		// so the ad flow is what changes it.
		app.main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		rewarded.showAd();
		PsdkApp.idle();
		// getShowing returns the interstitial on screen, and dismissing it plays the part of the
		// player closing it.
		MdotMInterstitial.getShowing().dismiss();
		PsdkApp.idle();

		// The final adIsReady() after adDidClose() shows that a new ad was cached once the shown
		// one closed.
		assertEquals(Arrays.asList("adIsReady()", "adWillShow()", "adShouldReward()", "adDidClose()", "adIsReady()"),
				NativeGame.calls());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.main.getRequestedOrientation());
		// The list must match exactly: one view event, counted as the first show of the session,
		// then the reward.
		assertEquals(Arrays.asList("Rewarded Ads View {Ad Provider=MdotM, Times Per Session=1}",
				"Rewarded Ads Reward Achieved"), app.analytics);
	}

	@Test
	public void withNothingLoadedTheGameHearsNotReady() {
		RewardedAdsServiceBridge rewarded = startRewardedAds("");
		assertFalse(rewarded.isAdReady());
		rewarded.showAd();
		// The game hears not-ready twice and no show or reward callbacks.
		assertEquals(Arrays.asList("adIsNotReady()", "adIsNotReady()"), NativeGame.calls());
	}

	@Test
	public void theYouTubeViewIsMadeOnceAndShowsItsPage() throws Exception {
		app.start();
		YouTubeServiceBridge youTube = new YouTubeServiceBridge();
		youTube.setActivity(app.main);
		youTube.setRelativeLayout(app.layout);
		youTube.init(10, 20, 300, 200, "yt1");
		YouTubeWebView view = ServiceManager.instance().getYouTubeService();
		// A second init with different bounds and id must not create a new view.
		youTube.init(0, 0, 100, 100, "yt2");
		assertSame(view, ServiceManager.instance().getYouTubeService());
		assertTrue(youTube.isCreated());

		youTube.loadUrl("https://www.youtube.com/embed/abc");
		// The web view is expected as the last child of the layout. Its topMargin of 20 is the y
		// from the first init (10, 20, ...), not the 0 from the second.
		WebView web = (WebView) app.layout.getChildAt(app.layout.getChildCount() - 1);
		assertEquals(20, ((RelativeLayout.LayoutParams) web.getLayoutParams()).topMargin);
		assertEquals("https://www.youtube.com/embed/abc", shadowOf(web).getLastLoadedUrl());
		// Loading a blank page and then reloading must bring back the last YouTube URL given to
		// loadUrl.
		web.loadUrl("about:blank");
		youTube.reloadYouTubeUrl();
		assertEquals("https://www.youtube.com/embed/abc", shadowOf(web).getLastLoadedUrl());

		youTube.destroy();
		assertFalse(youTube.isCreated());
		// destroy detaches the web view from the layout.
		assertTrue(web.getParent() == null);
	}

	@Test
	public void aThumbnailIsDownloadedAndReported() throws Exception {
		File served = Files.createTempDirectory("thumbs").toFile();
		// Only abc.jpg is served, so the request for zzz.jpg is expected to fail.
		FileUtils.writeStringToFile(new File(served, "abc.jpg"), "jpeg");
		FileServer files = new FileServer(served);
		app.start();
		YouTubeServiceBridge youTube = new YouTubeServiceBridge();
		youTube.setActivity(app.main);
		youTube.init(0, 0, 300, 200, "yt1");
		File target = new File(app.main.getCacheDir(), "thumbs/abc.jpg");

		youTube.downloadThumbnail("abc", files.getUrl() + "/abc.jpg", target.getPath());
		// The failing download gets its own target path, so it cannot disturb the file from the
		// first download.
		youTube.downloadThumbnail("zzz", files.getUrl() + "/zzz.jpg", target.getPath() + ".2");

		List<String> expected = Arrays.asList("thumbnailDownloaded(yt1, abc, " + target.getPath() + ")",
				"thumbnailDownloadFailed(yt1, zzz)");
		// This polls up to 100 times at 50 ms each and idles the main looper between polls,
		// because callbacks may be posted there. containsAll allows the two downloads to finish in
		// either order.
		for (int i = 0; i < 100 && !NativeGame.calls().containsAll(expected); i++) {
			Thread.sleep(50);
			PsdkApp.idle();
		}
		files.stop();
		assertTrue(NativeGame.calls().containsAll(expected));
		assertEquals("jpeg", FileUtils.readFileToString(target));
	}

	@Test
	public void theStartAppAdaptorGivesAdMobABannerForAGoodParameter() {
		final List<View> received = new ArrayList<View>();
		CustomEventBannerListener admob = new CustomEventBannerListener() {
			@Override
			public void onReceivedAd(View view) {
				received.add(view);
			}

			@Override
			public void onFailedToReceiveAd() {
				received.add(null);
			}
		};
		StartAppBannerAdaptor adaptor = new StartAppBannerAdaptor();

		// An empty parameter is expected to fail, recorded as null. "dev;app" gets a banner, and
		// destroy runs between the two requests.
		adaptor.requestBannerAd(admob, app.main, "label", "", AdSize.BANNER, new MediationAdRequest(), null);
		adaptor.destroy();
		adaptor.requestBannerAd(admob, app.main, "label", "dev;app", AdSize.BANNER, new MediationAdRequest(), null);
		PsdkApp.idle();

		assertEquals(null, received.get(0));
		RelativeLayout banner = (RelativeLayout) received.get(1);
		assertTrue(banner.getChildAt(0) instanceof BannerStandard);
		// The container's height is the banner size's pixel height plus one.
		assertEquals(AdSize.BANNER.getHeightInPixels(app.main) + 1, banner.getLayoutParams().height);
	}
}
