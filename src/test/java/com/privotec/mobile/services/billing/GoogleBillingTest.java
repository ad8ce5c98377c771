/*
 * Checks Google Play billing the way the game uses it, through BillingApp, which clears the
 * billing service's static maps and starts the app with store "google". Before each test PlayStore
 * is reset and seven SKUs are registered under PKG. A purchase runs through buy(): the service
 * starts the store's buy screen for a result, PlayStore answers it, and the result is fed back
 * before idling. Outcomes are read from isPurchased, isAdsActive, game variables, the ordered
 * NativeGame call log and Flurry events. NativeGame.reset() before an action limits calls() to
 * what that action caused.
 */
package com.privotec.mobile.services.billing;

import static com.privotec.mobile.services.billing.BillingApp.PKG;
import static com.privotec.mobile.services.billing.BillingApp.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.vending.billing.PlayStore;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;
import com.privotec.mobile.services.UserDataService;
import com.privotec.publishingsdk.PsdkApp;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.time.Duration;
import java.util.Arrays;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Google Play billing, driven the way the game drives it, against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {

	private BillingApp app;
	/**
	 * Set by startBilling in each test, and buy() relies on it, so startBilling must come first.
	 */
	private InAppPurchaseServiceBase billing;

	@Before
	public void startApp() throws Exception {
		PlayStore.reset();
		for (String product : new String[] {"fullversion", "removeads", "pack1", "level1", "level2", "adsonly", "coins100"}) {
			// The price is "$" plus the name length plus ".99": pack1 has 5 letters, giving $5.99,
			// and coins100 has 8, giving $8.99.
			PlayStore.addSku(PKG + product, "$" + product.length() + ".99");
		}
		app = new BillingApp("google");
	}

	@After
	public void stopServer() {
		// BillingApp's server is stopped after every test.
		app.server.stop();
	}

	/** The game buys; the store's buy screen answers as the store stand-in decides. */
	private void buy(String product) {
		billing.purchase("shop", product);
		IntentForResult buyScreen = shadowOf(app.main).getNextStartedActivityForResult();
		Intent answer = PlayStore.buy(buyScreen.intent);
		// A null answer means the store declined, reported as RESULT_CANCELED. Otherwise RESULT_OK
		// is returned with the store's data.
		shadowOf(app.main).receiveResult(buyScreen.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		PsdkApp.idle();
	}

	private static float gameVar(String name) {
		return NativeGame.var(name);
	}

	@Test
	public void productKeysComeFromThePlistsAndPricesFromTheStore() {
		billing = app.startBilling();

		// The plists map store ids to user-data keys. pack1 groups level1 and level2, coins100 is
		// a consumable, and only pack1 removes ads.
		assertEquals("inAppProductFullVersion", InAppPurchaseServiceBase.mStoreToUserDataBidiMap.get(PKG + "fullversion"));
		assertEquals("inAppProductRemoveAds", InAppPurchaseServiceBase.mStoreToUserDataBidiMap.get(PKG + "removeads"));
		assertEquals("inAppProduct_pack1", InAppPurchaseServiceBase.mStoreToUserDataBidiMap.get(PKG + "pack1"));
		assertEquals(Arrays.asList("inAppProduct_level1", "inAppProduct_level2"),
				InAppPurchaseServiceBase.mSubProducts.get("inAppProduct_pack1"));
		assertEquals("inAppProduct_coins100", InAppPurchaseServiceBase.mConsumablesStoreToUserDataBidiMap.get(PKG + "coins100"));
		assertEquals(Arrays.asList("pack1"), InAppPurchaseServiceBase.mRemoveAdsItems);
		assertEquals("$5.99", billing.getProductPriceAndCurrencyString("inAppProduct_pack1"));
		assertEquals("$8.99", billing.getProductPriceAndCurrencyString("inAppProduct_coins100"));
	}

	@Test
	public void restoredInventoryMarksOwnedProductsAndRefundsTheOthers() {
		// Granting and buying straight from PlayStore means the store already owns level1 when
		// billing starts, so the restore finds it.
		PlayStore.grant(PKG + "level1");
		PlayStore.buy(PlayStore.getBuyIntent(PKG + "level1"));

		billing = app.startBilling();

		assertTrue(billing.isPurchased("inAppProduct_level1"));
		assertFalse(billing.isPurchased("inAppProduct_pack1"));
		assertEquals(1f, gameVar("inAppProduct_level1"), 0);
		assertEquals(0f, gameVar("inAppProduct_pack1"), 0);
		// Both calls appear: completion for the owned product, and refund for those the store does
		// not hold.
		assertTrue(NativeGame.calls().contains("inAppPurchaseComplete()"));
		assertTrue(NativeGame.calls().contains("inAppPurchaseRefund()"));
	}

	@Test
	public void aGrantedPurchaseMarksTheProductAndItsSubProductsAndHidesTheBanner() {
		// A house ad, a delegate with empty callbacks, a resume and a show together put a visible
		// banner in the layout, so the purchase's effect on it can be seen.
		app.ads().put("houseAd", "{\"bundleId\":\"com.example.other\",\"title\":\"Play Other\"}");
		ServiceManager.setBannersDelegateAndLayout(app.layout, new BannersDelegate() {
			public void onBannerConfigurationUpdate() {
			}

			public void onBannerFailed() {
			}

			public void onBannerShown() {
			}
		});
		app.start().getAppLifeCycleMgr().onResume();
		new PSDKBannersServiceWrapper().show();
		PsdkApp.idle();
		assertEquals(android.view.View.VISIBLE, app.layout.getChildAt(0).getVisibility());
		billing = app.startBilling();
		// Clears the calls made during start, so later checks see only the purchase.
		NativeGame.reset();
		// Without a grant PlayStore refuses the buy, as the refund test below shows.
		PlayStore.grant(PKG + "pack1");

		buy("inAppProduct_pack1");

		assertTrue(billing.isPurchased("inAppProduct_pack1"));
		// pack1 also marks its sub products, and since it is a remove-ads item it sets
		// inAppProductRemoveAds, turns ads off and hides the banner.
		assertTrue(billing.isPurchased("inAppProduct_level2"));
		assertFalse(billing.isAdsActive());
		assertEquals(1f, gameVar("inAppProduct_pack1"), 0);
		assertEquals(1f, gameVar("inAppProduct_level1"), 0);
		assertEquals(1f, gameVar("inAppProductRemoveAds"), 0);
		assertTrue(NativeGame.calls().contains("inAppPurchaseComplete()"));
		assertEquals(android.view.View.GONE, app.layout.getChildAt(0).getVisibility());
		assertTrue(event("In-App Purchase: " + PKG + "pack1").contains(
				"Action=Purchase completed successfully - after purchase request"));
	}

	@Test
	public void aPurchaseTheStoreRefusesIsARefund() {
		billing = app.startBilling();
		NativeGame.reset();
		buy("inAppProduct_level2");
		// A refused buy produces exactly one refund call and nothing else.
		assertEquals(Arrays.asList("inAppPurchaseRefund()"), NativeGame.calls());
		assertFalse(billing.isPurchased("inAppProduct_level2"));
	}

	@Test
	public void consumablesAreCountedConsumedAndReported() {
		billing = app.startBilling();
		NativeGame.reset();
		PlayStore.grant(PKG + "coins100");
		buy("inAppProduct_coins100");
		// The store no longer owns coins100 afterwards, so the consumable was consumed.
		assertFalse(PlayStore.owns(PKG + "coins100"));
		// The score is set to 0 and then 1, and newPurchase gets the name without PKG.
		assertEquals(Arrays.asList("setScore(" + PKG + "coins100, 0)", "setScore(" + PKG + "coins100, 1)",
				"newPurchase(coins100)"), NativeGame.calls());
		String first = event("TT_InAppConsumablePurchase: " + PKG + "coins100");
		// A first consume has no earlier one, so no time between them is available.
		assertTrue(first, first.contains("Consume Count=1") && first.contains("Game Time Between Consume=Not available"));

		// Twelve minutes falls in the 10-15 MIN bucket. Analytics are restarted and old events
		// cleared, so event() finds the second event.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(12));
		app.main.startAnalytics();
		com.flurry.android.FlurryAgent.getEvents().clear();
		PlayStore.grant(PKG + "coins100");
		buy("inAppProduct_coins100");
		String second = event("TT_InAppConsumablePurchase: " + PKG + "coins100");
		assertTrue(second, second.contains("Consume Count=2") && second.contains("Game Time Between Consume=10-15 MIN"));
	}

	@Test
	public void inTestModeTheTestFlagIsBoughtAndMappedBack() {
		billing = app.startBilling();
		InAppPurchaseServiceBase.mTestInAppFlag = "android.test.purchased";
		PlayStore.grant("android.test.purchased");
		buy("inAppProduct_level2");
		assertTrue(billing.isPurchased("inAppProduct_level2"));
	}

	@Test
	public void purchaseAnalyticsTellTheSessionDurationsTimeAndCounts() {
		UserDataService userData = app.injector.getInstance(UserDataService.class);
		// Seeded values and their expected buckets: a session start 45 s ago gives 30-60 SEC,
		// gameDuration 600 gives 10-15 MIN, a scene start 100 s ago gives 1-2 MIN, and a previous
		// purchase 720 s ago gives 10-15 MIN. One earlier purchase makes this the second.
		long now = ShadowSystem.currentTimeMillis() / 1000;
		userData.put("numOfSessions", "3");
		userData.put("AppStartTime", String.valueOf(now - 45));
		userData.put("gameDuration", "600");
		userData.put("numOfPurchases", "1");
		userData.put("timeDiffBetweenCurrentAndPreviousPurchase", String.valueOf(now - 12 * 60));
		userData.put("sceneName", "Forest");
		userData.put("sceneStartTime", String.valueOf(now - 100));
		billing = app.startBilling();
		PlayStore.grant(PKG + "level1");
		buy("inAppProduct_level1");

		String onPurchase = event("On Purchase");
		for (String param : new String[] {"Game Session Number=3", "Session duration= 30-60 SEC",
				"Game duration=10-15 MIN", "Local Time=" + billing.getLocalTime(), "Multiple Purchase=2",
				"Scene Name=Forest", "Scene Duration=1-2 MIN", "Time Diff Between purchases=10-15 MIN"}) {
			assertTrue(param + " in " + onPurchase, onPurchase.contains(param));
		}
		assertEquals("2", userData.get("numOfPurchases"));
	}

	@Test
	public void theFullVersionInDebugModeMarksEveryProductWithoutTheStoreUntilCleared() {
		app.config().set("inAppPurchaseDebug", "yes");
		billing = app.startBilling();
		billing.purchase("shop", "inAppProductFullVersion");
		// In debug mode the store's buy screen is never opened.
		assertNull(shadowOf(app.main).getNextStartedActivityForResult());
		for (String product : new String[] {"inAppProduct_pack1", "inAppProduct_level2", "inAppProductRemoveAds", "inAppProduct_adsonly"}) {
			assertTrue(product, billing.isPurchased(product));
		}

		NativeGame.reset();
		// clearData unmarks the products, writes "0" into user data and tells the game with one
		// inAppPurchaseComplete call.
		billing.clearData();
		assertFalse(billing.isPurchased("inAppProduct_pack1"));
		assertEquals("0", app.injector.getInstance(UserDataService.class).get("inAppProduct_pack1"));
		assertEquals(Arrays.asList("inAppPurchaseComplete()"), NativeGame.calls());
	}

	@Test
	public void aParentFollowsItsSubProducts() {
		billing = app.startBilling();
		PlayStore.grant(PKG + "level1");
		buy("inAppProduct_level1");
		// A parent is marked only once every one of its sub products is owned.
		assertFalse(billing.isPurchased("inAppProduct_pack1"));
		PlayStore.grant(PKG + "level2");
		buy("inAppProduct_level2");
		assertTrue(billing.isPurchased("inAppProduct_pack1"));
		assertEquals(1f, gameVar("inAppProduct_pack1"), 0);
	}

	@Test
	public void withAllProductsRemovingAdsAnyPurchaseRemovesThem() {
		app.config().set("allProductsRemoveAds", "yes");
		app.config().set("inAppPurchaseDebug", "yes");
		billing = app.startBilling();
		assertTrue(billing.isAdsActive());
		// level2 is not a remove-ads item, yet with allProductsRemoveAds any purchase turns ads
		// off.
		billing.purchase("shop", "inAppProduct_level2");
		assertFalse(billing.isAdsActive());
		assertEquals(1f, gameVar("inAppProductRemoveAds"), 0);
	}

	@Test
	public void shortCircuitAndSaleModelsUnlockWithoutPurchases() {
		app.config().set("saleModel", "inAppAdsOnly");
		billing = app.startBilling();
		// inAppAdsOnly unlocks the products at start but leaves ads active.
		assertEquals(1f, gameVar("inAppProduct_pack1"), 0);
		assertEquals(0f, gameVar("inAppProductRemoveAds"), 0);
		assertTrue(billing.isAdsActive());

		// saleModel is read at each check, so changing it after start changes the answers.
		app.config().set("saleModel", "nonInApp");
		assertTrue(billing.isPurchased("inAppProduct_level2"));
		assertFalse(billing.isAdsActive());
		app.config().set("saleModel", null);
		app.config().set("shortCircuitPurchases", "yes");
		assertTrue(billing.isPurchased("inAppProduct_level2"));
	}

	@Test
	public void withoutNetworkAPurchaseIsRefundedWithAMessage() {
		billing = app.startBilling();
		NativeGame.reset();
		ConnectivityManager connectivity = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means no connection, so the purchase is refunded and an alert is
		// shown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		billing.purchase("shop", "inAppProduct_level2");
		PsdkApp.idle();
		assertEquals(Arrays.asList("inAppPurchaseRefund()"), NativeGame.calls());
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection Not Found", shadowOf(message).getTitle().toString());
	}

	@Test
	public void withoutBillingAPurchaseIsRefundedWithTheHelpMessage() {
		// Billing is reported unsupported before start. The alert's neutral button opens a help
		// page in a browser.
		PlayStore.setBillingSupported(false);
		billing = app.startBilling();
		NativeGame.reset();
		billing.purchase("shop", "inAppProduct_level2");
		PsdkApp.idle();
		assertEquals(Arrays.asList("inAppPurchaseRefund()"), NativeGame.calls());
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Can't make purchases", shadowOf(message).getTitle().toString());
		message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		PsdkApp.idle();
		assertTrue(shadowOf(app.main).getNextStartedActivity().getDataString().startsWith("http://support.google.com/"));
	}
}
