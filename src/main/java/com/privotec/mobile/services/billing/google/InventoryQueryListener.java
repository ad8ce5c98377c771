/*
 * Handles the inventory query result. On success it writes each store price into mStorePricesMap
 * in place and reports every listed SKU as purchased or refunded, depending on ownership. It then
 * calls updateParams once and fills consumable prices without reporting ownership. On failure it
 * returns before touching either map or mIsBillingSupported.
 */
package com.privotec.mobile.services.billing.google;

import com.privotec.mobile.services.billing.google.v3.util.IabHelper;
import com.privotec.mobile.services.billing.google.v3.util.IabResult;
import com.privotec.mobile.services.billing.google.v3.util.Inventory;
import com.privotec.mobile.services.billing.google.v3.util.SkuDetails;

import java.util.Map;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		
		service.logMessage("Query inventory finished.");

		// Is it a failure?
		if (result.isFailure()) {
			service.logMessage("Failed to query inventory: " + result);
			 
			return;
		}

		service.logMessage("Query inventory was successful");
		// An entry whose SKU has no details keeps its old value and gets no purchase or refund
		// report.
		for (final Map.Entry<String, String> entry : GoogleInAppPurchaseService.mStorePricesMap.entrySet()) { 
			String skuID = entry.getKey();
				SkuDetails skuDetails = inventory.getSkuDetails(skuID);
			if (skuDetails == null) {
				System.out.println("Item " + skuID + " does not exist");
				continue;
			}
			String price = skuDetails.getPrice();
			// setValue writes through to the map without a structural change, so iteration
			// continues normally.
			entry.setValue(price);
			 
			// check if skuID has been purchased
			if (!inventory.hasPurchase(skuID)) {
				service.logMessage("skuID " + skuID + " refund resored. Price: " + price);
				
				service.onItemPurchaseRefund(skuID);
			} else {
				service.logMessage("skuID " + skuID + " purchased resored. Price: " + price);
				
				service.onItemPurchased(skuID);
			}
		}

		// Runs once, after every non-consumable has been reported.
		service.updateParams();
		
		for (final Map.Entry<String, String> entry : GoogleInAppPurchaseService.mConsumablesStorePricesMap.entrySet()) { 
			String skuID = entry.getKey();
				SkuDetails skuDetails = inventory.getSkuDetails(skuID);
			if (skuDetails == null) {
				System.out.println("Item " + skuID + " does not exist");
				continue;
			}
			String price = skuDetails.getPrice();
			entry.setValue(price);
			 
		}
		  
		// Only reached when the query succeeded.
		GoogleInAppPurchaseService.mIsBillingSupported = true;
	}
	
	final GoogleInAppPurchaseService service;
	InventoryQueryListener(GoogleInAppPurchaseService service) {
		super();
		this.service = service;
	}
}
