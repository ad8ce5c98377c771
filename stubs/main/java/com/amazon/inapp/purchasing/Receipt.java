package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: proof of a purchase.
 */
public class Receipt {

	private final String sku;
	private final Item.ItemType itemType;

	public Receipt(String sku, Item.ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() { return sku; }
	public Item.ItemType getItemType() { return itemType; }

	/** Subscription periods are not modelled: always null. */
	public Object getSubscriptionPeriod() { return null; }
}
