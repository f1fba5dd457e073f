// Plain stand-in for Google Play in-app billing: one sku with its price.
package com.lannera.challenges.util;

public class SkuDetails {
	private String mSku;
	private String mPrice;

	public SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
