package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: a small store on the device. Every request returns its id at once and
 * its answer is posted to the registered observer on the main looper. Tests fill the store with the static hooks.
 */
public final class PurchasingManager {

	private static final Map<String, Item> catalogue = new HashMap<>();
	/** Paid purchases waiting to be made, one entry per purchase. */
	private static final List<String> grants = new ArrayList<>();
	/** Owned ENTITLED skus in purchase order; a revoked entry becomes null so offsets stay valid. */
	private static final List<String> history = new ArrayList<>();
	private static final Set<String> revoked = new LinkedHashSet<>();
	private static BasePurchasingObserver observer;
	private static String userId = "user-1";
	private static int lastRequestId;

	private PurchasingManager() { }

	public static void addItem(String sku, ItemType type, String price) {
		catalogue.put(sku, new Item(sku, type, price));
	}

	public static void setUserId(String id) {
		userId = id;
	}

	/** The next purchase request of this sku is paid. */
	public static void grant(String sku) {
		grants.add(sku);
	}

	/** Takes the entitlement away; the next purchase updates answer reports the sku as revoked. */
	public static void revoke(String sku) {
		revoked.add(sku);
		for (int i = 0; i < history.size(); i++) {
			if (sku.equals(history.get(i))) {
				history.set(i, null);
			}
		}
	}

	public static void reset() {
		catalogue.clear();
		grants.clear();
		history.clear();
		revoked.clear();
		observer = null;
		userId = "user-1";
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		// Always reports sandbox mode, unlike Amazon's SDK, which passes false outside its
		// sandbox.
		post(o -> o.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest() {
		GetUserIdResponse response = new GetUserIdResponse(nextRequestId(), GetUserIdRequestStatus.SUCCESSFUL, userId);
		post(o -> o.onGetUserIdResponse(response));
		return response.getRequestId();
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<>();
		Set<String> unavailable = new LinkedHashSet<>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				items.put(sku, catalogue.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		ItemDataResponse response = new ItemDataResponse(nextRequestId(), unavailable.isEmpty()
				? ItemDataRequestStatus.SUCCESSFUL
				: ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, unavailable, items);
		post(o -> o.onItemDataResponse(response));
		return response.getRequestId();
	}

	/**
	 * Paid only when granted beforehand; in Amazon's SDK the user decides on its purchase screen.
	 */
	public static String initiatePurchaseRequest(String sku) {
		Item item = catalogue.get(sku);
		Receipt receipt = null;
		PurchaseRequestStatus status;
		if (item == null) {
			status = PurchaseRequestStatus.INVALID_SKU;
		} else if (item.getItemType() == ItemType.ENTITLED && history.contains(sku)) {
			status = PurchaseRequestStatus.ALREADY_ENTITLED;
		} else if (grants.remove(sku)) {
			status = PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, item.getItemType());
			if (item.getItemType() == ItemType.ENTITLED) {
				history.add(sku);
			}
		} else {
			status = PurchaseRequestStatus.FAILED;
		}
		PurchaseResponse response = new PurchaseResponse(nextRequestId(), userId, receipt, status);
		post(o -> o.onPurchaseResponse(response));
		return response.getRequestId();
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = new LinkedHashSet<>();
		for (int i = Math.max(0, offset.index()); i < history.size(); i++) {
			String sku = history.get(i);
			if (sku != null) {
				receipts.add(new Receipt(sku, ItemType.ENTITLED));
			}
		}
		Set<String> revokedSkus = new LinkedHashSet<>(revoked);
		revoked.clear();
		// more is always false, unlike Amazon's SDK, which splits a long history across answers.
		PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(nextRequestId(), userId,
				PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, revokedSkus, new Offset(history.size()), false);
		post(o -> o.onPurchaseUpdatesResponse(response));
		return response.getRequestId();
	}

	private static String nextRequestId() {
		return "request-" + (++lastRequestId);
	}

	/** Delivers the answer later on the main looper, to whichever observer is registered then. */
	private static void post(Consumer<BasePurchasingObserver> answer) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (observer != null) {
				answer.accept(observer);
			}
		});
	}
}
