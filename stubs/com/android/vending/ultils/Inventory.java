/*
 * Stand-in for the in-app billing helper's inventory (a billing service, not rebuilt here): the
 * purchases the store reported, none in this stand-in.
 */
package com.android.vending.ultils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	/**
	 * Nothing ever fills this map, so every SKU reads as not purchased.
	 */
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
