// Plain stand-in for Google Play in-app billing: the skus a query found (never a purchase).
package com.lannera.challenges.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** Nothing is ever bought through the stand-in. */
	public boolean hasPurchase(String sku) {
		return false;
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}
}
