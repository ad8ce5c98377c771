/*
 * Connects the shared in-app purchase base class to an IabHelper. registerObservers creates the
 * helper with a public key and starts setup. When setup succeeds and mRestoreRequestSent is false,
 * it queries the store inventory for every key of both store-to-user-data maps. purchaseImpl
 * starts the purchase flow with RC_REQUEST, but the result only reaches mPurchaseFinishedListener
 * after the host activity passes it through activityResult. registerObservers must run before
 * purchaseImpl or activityResult, because both dereference mHelper, and destroy sets it back to
 * null.
 */
package com.privotec.mobile.services.billing.google;

import android.content.Intent;
import android.util.Log;

import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.google.v3.util.IabHelper;
import com.privotec.mobile.services.billing.google.v3.util.IabResult;

import org.apache.commons.collections.MapIterator;
import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleInAppPurchaseService extends InAppPurchaseServiceBase {
	/**
	 * Created in registerObservers and set to null by destroy.
	 */
	IabHelper mHelper;
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new InventoryQueryListener(this);

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseResultListener(this);
	
	
	@Override
	public void purchaseImpl() {
		try {
			
			// In test mode the test flag, not mSku, is the SKU sent to the store, but mSku keeps
			// its value so PurchaseResultListener can map the result back to the requested item.
			String inAppPurchaseSku = mSku;
			// if we are in test mode send the test flag as the item to purchase
			// but still save the map
			if (mTestInAppFlag != null)
			{
				inAppPurchaseSku = mTestInAppFlag;
				mHelper.consumeTestItem(inAppPurchaseSku);
			}
			
			
			logMessage("Launching purchase for " + mSku);
			mHelper.launchPurchaseFlow(mMainActivity, inAppPurchaseSku,	RC_REQUEST,	mPurchaseFinishedListener);
		}
		catch (Exception e)
		{
			// Any exception ends the attempt with console output only, so
			// mPurchaseFinishedListener is not called for it.
			System.out.println("in app purchase: purchaseImpl() Exception");
			if ( e != null && e.getMessage() != null)
			{
				System.out.println("purchaseImpl() Exception: " + e.getMessage());
			}
		}
	}

	@Override
	public void stop() {

	}

	@Override
	protected void registerObservers() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// The default key is used unless Cocos2dxActivity.mInAppKey is non-null.
		if (Cocos2dxActivity.mInAppKey != null) {
			base64EncodedPublicKey = Cocos2dxActivity.mInAppKey;
		}
		
			mHelper = new IabHelper(mMainActivity.getApplicationContext(), base64EncodedPublicKey);

			mHelper.enableDebugLogging(Cocos2dxActivity.LOG_ENABLE);

			logMessage("Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					logMessage("Setup finished.");

					// When setup fails, no inventory query runs, so InventoryQueryListener never
					// fills prices or sets mIsBillingSupported.
					if (!result.isSuccess()) {
						// there was a problem.
						logMessage("Problem setting up in-app billing: " + result);
						return;
					}
					logMessage("Setup successful. Querying inventory.");
					// The query is skipped entirely when mRestoreRequestSent is true.
					if ( !mRestoreRequestSent )
					{
						// Collects keys from both maps in order. For example, two non-consumable
						// entries and one consumable entry give a list of three SKUs, and a key
						// present in both maps is added twice.
						List<String> skusToBeQueries = new ArrayList<String>();
						MapIterator it = mStoreToUserDataBidiMap.mapIterator();
		                while (it.hasNext()) {
		                     // next() has to be called before getKey() to move the iterator onto
		                     // an entry.
		                     it.next();
		                	 skusToBeQueries.add( (String)   it.getKey() ); 
		                }
		                
						it = mConsumablesStoreToUserDataBidiMap.mapIterator();
		                while (it.hasNext()) {
		                     it.next();
		                	 skusToBeQueries.add( (String)   it.getKey() ); 
		                }
		                // Passing true asks for SKU details, which InventoryQueryListener needs to
		                // read prices.
		                mHelper.queryInventoryAsync(true, skusToBeQueries, mGotInventoryListener);
					}
				}
				});
	}

	@Override
	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		Log.d("InAppBilling", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper
			
			return false;
		} else {
			// Returning true tells the caller that the helper consumed this result.
			Log.d("InAppBilling", "onActivityResult handled by IABUtil.");
			return true;
		}
	}

	@Override
	public void destroy() {
		// The null check lets destroy run safely before registerObservers or a second time.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
	
}
