/*
 * Drives the Amazon in-app purchasing service the way the game does and checks what it tells the
 * game and the app. Each test first fills PurchasingManager with six products and a user, then
 * builds a BillingApp whose server is stopped after the test. The store's answers come back
 * asynchronously, so every step that reaches the store is followed by settle() before anything is
 * asserted. Purchases are looked up by the game's "inAppProduct_" names, while the store sees PKG
 * plus the bare product name.
 */
package com.privotec.mobile.services.billing.amazon;

import static com.privotec.mobile.services.billing.BillingApp.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.privotec.mobile.services.billing.BillingApp;
import com.privotec.publishingsdk.PsdkApp;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Amazon in-app purchasing, driven the way the game drives it, against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {

	private BillingApp app;
	private AmazonInAppPurchaseService billing;

	@Before
	public void startApp() throws Exception {
		PurchasingManager.reset();
		// Only coins100 is consumable; the price is built from the name's length, so "pack1" (5
		// letters) is offered at "$5.99", which is the value the restore test expects.
		for (String product : new String[] {"fullversion", "removeads", "pack1", "level1", "level2", "coins100"}) {
			PurchasingManager.addItem(PKG + product, product.equals("coins100") ? ItemType.CONSUMABLE : ItemType.ENTITLED,
					"$" + product.length() + ".99");
		}
		// The restore test reads this id back through getCurrentUser().
		PurchasingManager.setUserId("amz-7");
		app = new BillingApp("amazon");
	}

	@After
	public void stopServer() {
		app.server.stop();
	}

	/** Lets the store's answers and the service's background tasks run. */
	private static void settle() throws InterruptedException {
		// About a second in all: forty rounds of idling the SDK's queue, each followed by 25 ms of
		// real time for the service's background tasks.
		for (int i = 0; i < 40; i++) {
			PsdkApp.idle();
			Thread.sleep(25);
		}
	}

	private void startBilling() throws InterruptedException {
		billing = (AmazonInAppPurchaseService) app.startBilling();
		settle();
	}

	/**
	 * Grants the SKU and runs a purchase request for it before the billing service exists, so the
	 * service finds it among the user's earlier purchases when it starts.
	 */
	private static void ownedEarlier(String sku) {
		PurchasingManager.grant(sku);
		PurchasingManager.initiatePurchaseRequest(sku);
		PsdkApp.idle();
	}

	@Test
	public void theUserPricesEntitlementsAndRevocationsAreRestored() throws Exception {
		ownedEarlier(PKG + "level1");
		ownedEarlier(PKG + "level2");
		// level2 is bought and then revoked, so the restore has to clear it and report a refund to
		// the game.
		PurchasingManager.revoke(PKG + "level2");

		startBilling();

		assertEquals("amz-7", billing.getCurrentUser());
		assertEquals("$5.99", billing.getProductPriceAndCurrencyString("inAppProduct_pack1"));
		assertTrue(billing.isPurchased("inAppProduct_level1"));
		assertFalse(billing.isPurchased("inAppProduct_level2"));
		assertTrue(NativeGame.calls().contains("inAppPurchaseRefund()"));
	}

	@Test
	public void aGrantedPurchaseIsMarkedAndARefusedOneRefunded() throws Exception {
		startBilling();
		// The grant has to come before purchase(); level2 below gets no grant, so the store
		// refuses it.
		PurchasingManager.grant(PKG + "pack1");
		billing.purchase("shop", "inAppProduct_pack1");
		settle();
		assertTrue(billing.isPurchased("inAppProduct_pack1"));
		assertNotNull(BillingApp.event("In-App Purchase: " + PKG + "pack1"));

		// Clears the game's recorded calls so the refund check sees only the second purchase.
		NativeGame.reset();
		billing.purchase("shop", "inAppProduct_level2");
		settle();
		assertFalse(billing.isPurchased("inAppProduct_level2"));
		assertTrue(NativeGame.calls().contains("inAppPurchaseRefund()"));
	}

	@Test
	public void aProductTheStoreDoesNotSellShowsAMessage() throws Exception {
		startBilling();
		// "adsonly" is not among the products added in startApp, so the store rejects it and the
		// service shows its id, with PKG in front, in an alert.
		billing.purchase("shop", "inAppProduct_adsonly");
		settle();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("INVALID Product ID", shadowOf(message).getTitle().toString());
		assertEquals(PKG + "adsonly", shadowOf(message).getMessage().toString());
	}
}
