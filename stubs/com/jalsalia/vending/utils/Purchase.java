// Stand-in for the Play in-app billing helper's purchase record.
package com.jalsalia.vending.utils;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
