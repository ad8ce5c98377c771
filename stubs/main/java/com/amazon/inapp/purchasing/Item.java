package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: a product in the store's catalogue; its title and description are its sku.
 */
public class Item {

	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final String sku;
	private final ItemType itemType;
	private final String price;

	public Item(String sku, ItemType itemType, String price) {
		this.sku = sku;
		this.itemType = itemType;
		this.price = price;
	}

	public String getSku() { return sku; }
	public ItemType getItemType() { return itemType; }
	public String getPrice() { return price; }
	/**
	 * Title and description are the sku, unlike Amazon's SDK, which returns the item's own.
	 */
	public String getTitle() { return sku; }
	public String getDescription() { return sku; }
}
