/*
 * Handles the end of a purchase flow. On failure it tells the native side through
 * inAppPurchaseRefund. On success it maps the SKU, using mSku in test mode. A non-consumable is
 * marked purchased and updateParams is called. A consumable is recorded, logged, consumed, and
 * announced to the native side.
 */
package com.privotec.mobile.services.billing.google;

import android.util.Log;

import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.google.v3.util.IabHelper;
import com.privotec.mobile.services.billing.google.v3.util.IabResult;
import com.privotec.mobile.services.billing.google.v3.util.Purchase;

import junit.framework.Assert;

class PurchaseResultListener implements IabHelper.OnIabPurchaseFinishedListener {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
        Log.d("InAppBilling", "Purchase finished: " + result + ", purchase: " + purchase);
        if (result.isFailure())
        {
            service.logMessage("Error purchasing: " + result);
            
            new ActionUtilsWrapperJni().inAppPurchaseRefund();
            return;
        }
 
        // purchase is only read on the success path.
        String skuID = purchase.getSku();
         
        service.logMessage("Purchase successful: " + skuID);
        service.logAnalyticsForPurchase( skuID, AnalyticsService.FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE);
        String mappedSkuID = skuID;
        // The store returns the test SKU in test mode, so lookups use the requested mSku instead.
        if (InAppPurchaseServiceBase.mTestInAppFlag != null)
        {
        	//when testing - map items to the requested sku.
        	mappedSkuID = GoogleInAppPurchaseService.mSku;
        }

        if ( GoogleInAppPurchaseService.mStoreToUserDataBidiMap.get(mappedSkuID) != null )
        {
            service.onItemPurchased(mappedSkuID);
            service.updateParams();
        }
        else
        {
        	//Item was NOT found in the map
        	 if ( GoogleInAppPurchaseService.mConsumablesStoreToUserDataBidiMap.get(mappedSkuID) != null )
        	 {
 	            // Saving and analytics use the raw skuID, while the map lookup used mappedSkuID,
 	            // and the two differ in test mode.
 	            service.saveConsumablePurchaseInformation(skuID);
 	          
 	     		service.logAnalyticsForPurchaseConsumableItem(skuID);
			    // A null listener means the consumption result is not observed here.
			    service.mHelper.consumeAsync(purchase, null);
			    
			    // The last underscore-separated part goes to the native side, for example
			    // "pack_coins_100" sends "100", and a SKU with no underscore is sent whole.
			    String[] skuComponents = mappedSkuID.split("_");
				final ActionUtilsWrapperJni actionUtilsWrapper = new ActionUtilsWrapperJni();
				actionUtilsWrapper.newPurchase(skuComponents[skuComponents.length - 1]);
        		 
        	 }
        	 else
        	 {
         	 	// When neither map contains the mapped SKU, this throws AssertionFailedError from
         	 	// the listener.
         	 	Assert.assertTrue(false);
         	 }
        }
    }
     
    final GoogleInAppPurchaseService service;
    PurchaseResultListener(GoogleInAppPurchaseService service) {
        super();
        this.service = service;
    }
}
