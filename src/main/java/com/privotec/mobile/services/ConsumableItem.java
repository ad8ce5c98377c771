package com.privotec.mobile.services;

import com.google.gson.Gson;

/**
 * A consumable product's purchases: how many, and when the last two were made (seconds), kept in
 * user data as text.
 */
public class ConsumableItem {

	String id;
	String name;
	public long prevPurchaseDate;
	public int quantity;
	public long currentPurchaseDate;

	public ConsumableItem(String id, String name, long prevPurchaseDate, int quantity, long currentPurchaseDate) {
		this.id = id;
		this.name = name;
		this.prevPurchaseDate = prevPurchaseDate;
		this.quantity = quantity;
		this.currentPurchaseDate = currentPurchaseDate;
	}

	public static ConsumableItem newConsumableItemFromString(String item) {
		return new Gson().fromJson(item, ConsumableItem.class);
	}

	public static String consumableItemToString(ConsumableItem item) {
		return new Gson().toJson(item);
	}

	/**
	 * The time between the last two purchases in five-minute buckets, e.g. "10-15 MIN", "40+ MIN"
	 * from 40 minutes on, and "Not available" for a first purchase.
	 */
	public String getTimeDifferenceBetweenPurchases() {
		// With one purchase or none there is no earlier date to compare.
		if (quantity <= 1) {
			return "Not available";
		}
		// Dates are in seconds: e.g. 725 s between purchases gives 12 minutes.
		int minutes = (int) (currentPurchaseDate - prevPurchaseDate) / 60;
		if (minutes >= 40) {
			return "40+ MIN";
		}
		// Rounds down to a multiple of five, e.g. 12 becomes 10, giving "10-15 MIN".
		int t = minutes - minutes % 5;
		return t + "-" + (t + 5) + " MIN";
	}
}
