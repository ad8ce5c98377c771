package com.privotec.mobile.services.billing;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.flurry.android.FlurryAgent;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.publishingsdk.PsdkApp;

import java.util.Vector;

import org.robolectric.util.ReflectionHelpers;

/**
 * The game's side of billing: a running app with the SDK and analytics started, the billing
 * service as DI binds it (its static state cleared first), and the game's calls that start it.
 */
public class BillingApp extends PsdkApp {
	public static final String PKG = "com.privotec.monsterhair_";

	public BillingApp(String store) throws Exception {
		// These billing maps and flags are static and outlive a test. They are cleared so each app
		// starts with no products, prices or purchases.
		InAppPurchaseServiceBase.mStoreToUserDataBidiMap.clear();
		InAppPurchaseServiceBase.mConsumablesStoreToUserDataBidiMap.clear();
		InAppPurchaseServiceBase.mStorePricesMap.clear();
		InAppPurchaseServiceBase.mConsumablesStorePricesMap.clear();
		InAppPurchaseServiceBase.mSubProducts.clear();
		InAppPurchaseServiceBase.mParentProducts.clear();
		InAppPurchaseServiceBase.mPurchasedProducts.clear();
		InAppPurchaseServiceBase.mRemoveAdsItems = new Vector<String>();
		InAppPurchaseServiceBase.mIsBillingSupported = false;
		InAppPurchaseServiceBase.mTestInAppFlag = null;
		InAppPurchaseServiceBase.mInAppAdsOnlyProductId = null;
		// mStarted is set through reflection, and clearing it lets start run again in this test.
		ReflectionHelpers.setStaticField(InAppPurchaseServiceBase.class, "mStarted", false);
		// The store is set before start so that the billing service DI binds is the one for this
		// store.
		config().set("store", store);
		start();
		main.startAnalytics();
		// Events sent during startup are dropped, so tests see only the events they cause.
		FlurryAgent.getEvents().clear();
	}

	public ConfigurationService config() {
		return injector.getInstance(ConfigurationService.class);
	}

	public InAppPurchaseServiceBase billing() {
		return injector.getInstance(InAppPurchaseServiceBase.class);
	}

	/** The game's init and start, then the network's broadcast that lets the store set up. */
	public InAppPurchaseServiceBase startBilling() {
		InAppPurchaseServiceBase billing = billing();
		billing.init(main);
		billing.start(false);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		return billing;
	}

	/** The analytics event of that name sent to Flurry, or null. */
	public static String event(String name) {
		for (String event : FlurryAgent.getEvents()) {
			// Events are recorded as "name {params}", and the " {" keeps a name from matching a
			// longer name that starts with it.
			if (event.startsWith(name + " {")) {
				return event;
			}
		}
		return null;
	}
}
