/*
 * Connects the game's in-app purchase layer to the Amazon purchasing SDK. An observer registered
 * with PurchasingManager receives each SDK callback and hands the response to an AsyncTask, which
 * updates the service's price maps, entitlements and per-user preferences. Startup runs SDK
 * available or activity resume, then a user-id request, then an item-data request for the known
 * SKUs, then a purchase-updates request from the stored offset, which pages until no more data
 * remains. Purchases go from purchaseImpl to onPurchaseResponse. The current user id is shared
 * state: it picks the SharedPreferences file that later reads and writes use.
 */
package com.privotec.mobile.services.billing.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AmazonInAppPurchaseService extends InAppPurchaseServiceBase {
	/**
	 * Static, so every instance shares one observer, and each registration replaces it.
	 * activityResumes asks for a user id only after activityStart or registerObservers has set it.
	 */
	private static AmazonPurchaseObserver mPurchaseObserver = null;

	/**
	 * Holds the user id from the latest successful user-id response, or from a purchase response
	 * naming a different user. It is used as the SharedPreferences file name, so each user's keys,
	 * including the purchase-updates offset, are kept apart.
	 */
	private String currentUser = "";

	public AmazonInAppPurchaseService() {
		super();
	}

	/**
	 * Opens the private preferences file named by the current user id, so a change of user
	 * switches to a different set of stored keys.
	 */
	final SharedPreferences getSharedPreferencesForCurrentUser() {
		return mMainActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE);
	}

	/**
	 * Prints only when LOG_ENABLE is set; it has no other side effects.
	 */
	final void printReceipt(Receipt receipt) {
		if (Cocos2dxActivity.LOG_ENABLE) {
			final String str = String.format( "Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod());
			System.out.println(str);
		}
	}

	@Override
	public void activityResumes() {
		if (mPurchaseObserver != null) {

			PurchasingManager.initiateGetUserIdRequest();
		}
	}

	/**
	 * Registers with the caller's context, while registerObservers uses the application context.
	 * Either call replaces the static observer.
	 */
	public void activityStart(Context context) {
		mPurchaseObserver = new AmazonPurchaseObserver(this, context);
		PurchasingManager.registerObserver(mPurchaseObserver);
	}

	String getCurrentUser() {
		return currentUser;
	}

	@Override
	protected String getUserPreferences(String key) {
		String value;

		SharedPreferences sharedPreferences = getSharedPreferencesForCurrentUser();

		value = sharedPreferences.getString(key, null);

		return value;
	}

	@Override
	public void purchaseImpl() {
		try {
			PurchasingManager.initiatePurchaseRequest(mSku);
		} catch (Exception e) {
			System.out.println("in app purchase: purchaseImpl() Exception");
		}
	}

	@Override
	protected void registerObservers() {
		mPurchaseObserver = new AmazonPurchaseObserver(this, mMainActivity.getApplicationContext());
		PurchasingManager.registerObserver(mPurchaseObserver);
	}

	@Override
	protected void saveUserPreferences() {
		super.saveUserPreferences();
	}

	/**
	 * The comparison ignores case, so "ABC" after "abc" changes nothing and skips restoreDatabase.
	 * Any other id is stored first, so restoreDatabase and later preference reads see the new
	 * user. This is called from AsyncTask background threads.
	 */
	void setCurrentUser(String currentUser) {
		if (this.currentUser.equalsIgnoreCase(currentUser)) {
			return;
		}

		this.currentUser = currentUser;

		restoreDatabase();
	}

	@Override
	protected void setUserPreferences(String name, String value) {
		super.setUserPreferences(name, value);

		synchronized (this) {
			SharedPreferences sharedPreferences = getSharedPreferencesForCurrentUser();
			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putString(name, value);

			editor.commit();
		}
	}

	/**
	 * Static nested class that holds an explicit service reference. Each SDK callback logs and
	 * starts a new task, so handling a response runs off the callback thread.
	 */
	private static class AmazonPurchaseObserver extends BasePurchasingObserver {
		/**
		 * Preference key for the purchase-updates offset, stored separately for each user.
		 */
		private static final String OFFSET = "offset";

		final AmazonInAppPurchaseService service;

		public AmazonPurchaseObserver(AmazonInAppPurchaseService service, Context context) {
			super(context);
			this.service = service;
		}

		private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
			final AmazonPurchaseObserver observer;

			ItemDataAsyncTask(AmazonPurchaseObserver observer) {
				super();
				this.observer = observer;
			}

			@Override
			protected Void doInBackground(ItemDataResponse... params) {
				final ItemDataResponse response = params[0];

				switch (response.getItemDataRequestStatus()) {
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
					if (Cocos2dxActivity.LOG_ENABLE) {
						Set<String> list = response.getUnavailableSkus();
						for (String sku : list) {
							System.out.println("Unavailable SKU:" + sku);
						}
					}
					// falls through to store the available items
				case SUCCESSFUL:
					final Map<String, Item> itemData = response.getItemData();
					for (String key : itemData.keySet()) {
						final Item item = itemData.get(key);

						if (Cocos2dxActivity.LOG_ENABLE) {
							final String str = String.format("Item: %s, Type: %s, SKU: %s, Price: %s, Description: %s", item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription());
							System.out.println(str);
						}
						if (item.getItemType() == ItemType.ENTITLED) {
							service.mStorePricesMap.put(item.getSku(), item.getPrice());
						}

						else {
							service.mConsumablesStorePricesMap.put(item.getSku(), item.getPrice());
						}
					}
					service.mIsBillingSupported = true;
					break;
				case FAILED:
					System.out.println("ItemDataResponse - fail");
					break;
				default:
					break;
				}

				return null;
			}

		}

		private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

			final AmazonPurchaseObserver observer;

			GetUserIdAsyncTask(AmazonPurchaseObserver observer) {
				super();
				this.observer = observer;
			}

			@Override
			protected Boolean doInBackground(GetUserIdResponse... params) {
				final GetUserIdResponse response = params[0];

				final GetUserIdRequestStatus status = response.getUserIdRequestStatus();

				boolean initItemData = false;

				if (status == GetUserIdRequestStatus.SUCCESSFUL) {
					final String userId = response.getUserId();

					observer.service.setCurrentUser(userId);

						// Merges the keys already in both price maps into one set, so a SKU
						// present in both is requested once. Only SKUs already keyed in those maps
						// are queried.
						Set<String> skuSet = new HashSet<String>();
						for (String sku : service.mStorePricesMap.keySet()) {
							skuSet.add(sku);
						}

						for (String sku : service.mConsumablesStorePricesMap.keySet()) {
							skuSet.add(sku);
						}
						PurchasingManager.initiateItemDataRequest(skuSet);
						initItemData = true;

				} else {
					System.out.println("onGetUserIdResponse: Unable to get user ID.");
				}

				return initItemData;
			}

			@Override
			protected void onPostExecute(Boolean initPurchasingManager) {
				super.onPostExecute(initPurchasingManager);

				if (initPurchasingManager == true) {
					observer.service.updateParams();

					final SharedPreferences prefs = mMainActivity.getApplicationContext().getSharedPreferences(observer.service.getCurrentUser(), Context.MODE_PRIVATE);

					final String currentOffset = prefs.getString(OFFSET, Offset.BEGINNING.toString());
					PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(currentOffset));
				}
			}
		}

		private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

			final AmazonPurchaseObserver observer;

			PurchaseUpdatesAsyncTask(AmazonPurchaseObserver observer) {
				super();
				this.observer = observer;
			}

			@Override
			protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
				final PurchaseUpdatesResponse response = params[0];

				boolean success = true;

				final String currentUserId = observer.service.getCurrentUser();
				if (!response.getUserId().equals(currentUserId)) {
					success = false;
				} else {
					// check if received item is "revoked" and remove it from
					// "get ability to use product"
					Set<String> revokedSkus = response.getRevokedSkus();

					// Revoked SKUs are refunded before the status is checked, so they are handled
					// even when the status is FAILED.
					for (String sku : revokedSkus) {
						if (Cocos2dxActivity.LOG_ENABLE) {
							System.out.println("Revoked Sku " + sku);
						}
						observer.service.onItemPurchaseRefund(sku);
					}

					switch (response.getPurchaseUpdatesRequestStatus()) {
					case SUCCESSFUL:
						for (Receipt receipt : response.getReceipts()) {

							String sku = receipt.getSku();
							final ItemType itemType = receipt.getItemType();

							// Only ENTITLED receipts are restored here. Consumable receipts are
							// printed but grant nothing, because consumables are granted in
							// PurchaseAsyncTask.
							switch (itemType) {
							case CONSUMABLE:
								break;
							case ENTITLED:
								if (Cocos2dxActivity.LOG_ENABLE) {
									System.out.println("Restore ENTITLED" + sku);
								}
								observer.service.onItemPurchased(sku);
								break;
							default:
								break;
							}

							observer.service.printReceipt(receipt);
						}

						// The offset is saved before paging, so the next startup resumes from the
						// last page received instead of from the beginning.
						final Offset offset = response.getOffset();
						observer.service.setUserPreferences(OFFSET,
								offset.toString());

						// if PurchaseUpdatesRequest.isMore is true, this means
						// there is more purchase data
						// that is available and it can be requested with
						// PurchasingManager.initiatePurchaseUpdatesRequest()
						// method
						if (response.isMore()) {
							if (Cocos2dxActivity.LOG_ENABLE) {
								System.out.println("Initiating Another Purchase Updates with offset: " + offset.toString());
							}
							// The next page arrives through onPurchaseUpdatesResponse and runs
							// this task again, which saves the new offset.
							PurchasingManager.initiatePurchaseUpdatesRequest(offset);
						}

						success = true;
						break;
					case FAILED:
						System.out.println("Restore Amazon In App Failed");

						success = false;
						break;
					default:
						success = false;
						break;
					}
				}

				return success;
			}

			@Override
			protected void onPostExecute(Boolean initPurchasingManager) {
				super.onPostExecute(initPurchasingManager);

				// updateParams runs only when the updates matched the current user and the status
				// was SUCCESSFUL.
				if (initPurchasingManager == true) {
					observer.service.updateParams();
				}
			}
		}

		private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

			final AmazonPurchaseObserver observer;

			PurchaseAsyncTask(AmazonPurchaseObserver observer) {
				super();
				this.observer = observer;
			}

			@Override
			protected Boolean doInBackground(PurchaseResponse... params) {
				final PurchaseResponse response = params[0];

				// If the purchase belongs to another user, the service switches to that user
				// first. It then asks for that user's purchase updates from their stored offset,
				// so their entitlements are restored.
				String userId = observer.service.getCurrentUser();
				if (!response.getUserId().equals(userId)) {
					observer.service.setCurrentUser(response.getUserId());
					SharedPreferences prefs = observer.service.getSharedPreferencesForCurrentUser();

					final String currentOffset = prefs.getString(OFFSET, Offset.BEGINNING.toString());
					PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(currentOffset));
				}

				Receipt receipt = response.getReceipt();
				// The receipt can be null for statuses other than SUCCESSFUL, so sku stays empty
				// in that case. ALREADY_ENTITLED grants the requested mSku instead of a SKU from
				// the receipt.
				String sku = "";
				if (receipt != null) {
					sku = receipt.getSku();
				}

				Boolean success = false;

				switch (response.getPurchaseRequestStatus()) {
				case ALREADY_ENTITLED:
					observer.service.onItemPurchased(mSku);
					success = true;
					break;
				case FAILED:
					if (Cocos2dxActivity.LOG_ENABLE) {
						System.out.println("Failed purchase for request");
					}
					// A failed purchase is reported to the native side through the refund call.
					ActionUtilsWrapperJni actionUtils = new ActionUtilsWrapperJni();
					actionUtils.inAppPurchaseRefund();
					break;
				case INVALID_SKU:
					Cocos2dxActivity.showMessageBox("INVALID Product ID", mSku);
					break;
				case SUCCESSFUL:
					final ItemType itemType = receipt.getItemType();
					switch (itemType) {
					case CONSUMABLE:
						observer.service.logAnalyticsForPurchase(sku, AnalyticsService.FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE);
						observer.service.saveConsumablePurchaseInformation(sku);
						observer.service.logAnalyticsForPurchaseConsumableItem(sku);

						// Passes only the text after the last underscore to the native side. For
						// example, "pack_coins_100" gives "100", and a SKU with no underscore
						// passes unchanged.
						String[] splitSku = sku.split("_");
						ActionUtilsWrapperJni utils = new ActionUtilsWrapperJni();
						utils.newPurchase(splitSku[splitSku.length - 1]);
						break;
					case ENTITLED:
						observer.service.onItemPurchased(sku);
						observer.service.logAnalyticsForPurchase(sku, AnalyticsService.FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE);
						break;
					}
					success = true;
					observer.service.printReceipt(receipt);
					break;
				default:
					break;
				}

				// Returns true only for ALREADY_ENTITLED and SUCCESSFUL.
				return success;
			}

		}

		@Override
		public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {

			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("onGetUserIdResponse recieved: Response -"	+ getUserIdResponse);
				System.out.println("RequestId:" + getUserIdResponse.getRequestId());
				System.out.println("IdRequestStatus:"+ getUserIdResponse.getUserIdRequestStatus());
			}

			// The task sets the user and, on success, starts the item-data and purchase-updates
			// requests.
			new GetUserIdAsyncTask(this).execute(getUserIdResponse);
		}

		@Override
		public void onSdkAvailable(final boolean isSandbox) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("isSandboxMode: " + isSandbox);
			}
			// SKUs are initiated in the callback
			PurchasingManager.initiateGetUserIdRequest();
		}

		@Override
		public void onItemDataResponse(final ItemDataResponse itemDataResponse) {

			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("onItemDataResponse recieved");
				System.out.println("ItemDataRequestStatus"+ itemDataResponse.getItemDataRequestStatus());
				System.out.println("ItemDataRequestId" + itemDataResponse.getRequestId());
			}

			// Prices are stored in the background task, which may finish after the
			// purchase-updates request has already been sent.
			new ItemDataAsyncTask(this).execute(itemDataResponse);
		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("onPurchaseResponse recieved");
				System.out.println("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
			}

			// Even a purchase for the current user is handled only in the task, so entitlements
			// change off the callback thread.
			new PurchaseAsyncTask(this).execute(purchaseResponse);
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("onPurchaseUpdatesRecived recieved: Response -" + response);
				System.out.println("PurchaseUpdatesRequestStatus:" + response.getPurchaseUpdatesRequestStatus());
				System.out.println("RequestID:" + response.getRequestId());
			}

			// Called for both the first request and each page requested with the isMore offset.
			new PurchaseUpdatesAsyncTask(this).execute(response);
		}
	}

}
