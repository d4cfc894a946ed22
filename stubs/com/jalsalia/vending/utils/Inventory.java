// Stand-in for the Play in-app billing helper's inventory: holds at most the one SKU the test marked as purchased.
package com.jalsalia.vending.utils;

public class Inventory {

	private final String purchasedSku;

	Inventory(String purchasedSku) {
		this.purchasedSku = purchasedSku;
	}

	public boolean hasPurchase(String sku) {
		return sku.equals(purchasedSku);
	}
}
