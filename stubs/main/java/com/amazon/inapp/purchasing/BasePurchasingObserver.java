package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: receives the store's answers; every callback does nothing by default.
 */
public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) { }
	public void onGetUserIdResponse(GetUserIdResponse response) { }
	public void onItemDataResponse(ItemDataResponse response) { }
	public void onPurchaseResponse(PurchaseResponse response) { }
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) { }
}
