/*
 * Puts the PlayStore calls behind a listener API. startSetup posts a billing-support check to the
 * main looper and records it in mSetupDone, which queryInventoryAsync requires; without it the
 * query answers BILLING_UNAVAILABLE with a null inventory. launchPurchaseFlow remembers the
 * request code and listener. The host activity must pass its activity results to
 * handleActivityResult, which gives the purchase outcome to the listener and then clears it.
 * dispose resets both the setup flag and any pending purchase.
 */
package com.privotec.mobile.services.billing.google.v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStore;

import java.util.List;

/**
 * Google Play in-app billing: setup, the inventory of owned SKUs and prices, the purchase flow
 * through the store's buy screen, and consumption. Answers come on the main looper.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Setup, inventory and consume listeners run on the main thread, whichever thread made the
     * call. Posts from one thread run in order, so a query posted after startSetup sees the setup
     * result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Written only by the posted setup runnable and by dispose.
     */
    private boolean mSetupDone = false;
    /**
     * Only one purchase flow is tracked. A second launchPurchaseFlow before the first result
     * arrives overwrites the code and the listener, so the earlier listener never hears back.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key argument is neither stored nor used.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup for " + mContext.getPackageName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = PlayStore.isBillingSupported();
                listener.onIabSetupFinished(mSetupDone
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSetupDone) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing is not set up."), null);
                    return;
                }
                Inventory inventory = new Inventory();
                // Each owned SKU becomes a Purchase. The inventory is keyed by SKU, so a repeated
                // SKU leaves one entry.
                for (String sku : PlayStore.getPurchases()) {
                    inventory.addPurchase(new Purchase(sku));
                }
                // Prices are looked up only when requested and a list is given. SKUs whose price
                // is null are left out, so getSkuDetails returns null for them.
                if (querySkuDetails && moreSkus != null) {
                    for (String sku : moreSkus) {
                        String price = PlayStore.getPrice(sku);
                        if (price != null) {
                            inventory.addSkuDetails(new SkuDetails(sku, price));
                        }
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        inventory);
            }
        });
    }

    /**
     * Starts the store's buy screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        logDebug("Launching buy screen for " + sku);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        activity.startActivityForResult(PlayStore.getBuyIntent(sku), requestCode);
    }

    /**
     * True when the result was the purchase flow's, which its listener then hears.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code, after dispose, or when the result was already
        // handled, so the caller can pass the result on elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener is called, so a second delivery of the same result returns
        // false.
        mPurchaseListener = null;
        // Success needs RESULT_OK, a non-null intent and a SKU extra. Anything else, including
        // RESULT_OK without the extra, is reported as USER_CANCELED with a null purchase.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(PlayStore.EXTRA_SKU) != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(data.getStringExtra(PlayStore.EXTRA_SKU)));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Runs on the caller's thread before the listener is posted. The listener then always
        // receives BILLING_RESPONSE_RESULT_OK.
        PlayStore.consume(purchase.getSku());
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                }
            });
        }
    }

    /**
     * Consumes a test SKU so that it can be bought again.
     */
    public void consumeTestItem(String sku) {
        PlayStore.consume(sku);
    }

    public void dispose() {
        // After this, queries answer "not set up" until startSetup runs again, and a pending
        // purchase result is no longer claimed.
        mSetupDone = false;
        mPurchaseListener = null;
    }
}
