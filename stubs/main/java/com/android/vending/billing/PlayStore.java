package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play's billing service on the device: a catalogue of SKUs with prices,
 * the SKUs the user owns, and a buy screen that answers unpaid (cancelled) unless a test's own
 * call granted that purchase.
 */
public class PlayStore {
	public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	private static final Map<String, String> catalogue = new HashMap<String, String>();
	private static final Set<String> owned = new LinkedHashSet<String>();
	private static final Set<String> granted = new HashSet<String>();
	private static boolean billingSupported = true;

	public static void addSku(String sku, String price) {
		catalogue.put(sku, price);
	}

	/** The next purchase of the SKU is paid. */
	public static void grant(String sku) {
		granted.add(sku);
	}

	public static void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	public static void reset() {
		catalogue.clear();
		owned.clear();
		granted.clear();
		billingSupported = true;
	}

	public static boolean isBillingSupported() {
		return billingSupported;
	}

	/** The SKU's price, null when the store does not sell it. */
	public static String getPrice(String sku) {
		return catalogue.get(sku);
	}

	public static List<String> getPurchases() {
		return new ArrayList<String>(owned);
	}

	public static boolean owns(String sku) {
		return owned.contains(sku);
	}

	public static Intent getBuyIntent(String sku) {
		return new Intent(ACTION_BUY).putExtra(EXTRA_SKU, sku);
	}

	/**
	 * What the buy screen started with that intent answers: the purchase when it was granted
	 * (the SKU is then owned), null when the user did not pay.
	 */
	public static Intent buy(Intent buyIntent) {
		String sku = buyIntent.getStringExtra(EXTRA_SKU);
		if (!granted.remove(sku)) {
			return null;
		}
		owned.add(sku);
		return new Intent().putExtra(EXTRA_SKU, sku);
	}

	public static void consume(String sku) {
		owned.remove(sku);
	}
}
