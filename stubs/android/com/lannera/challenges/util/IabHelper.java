// Plain stand-in for Google Play in-app billing: no store is reached, every sku answers unpaid.
package com.lannera.challenges.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class IabHelper {

	/** Price the stand-in lists for each sku; set with the system property "iab.price". */
	public static final String PRICE_PROPERTY = "iab.price";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		String price = System.getProperty(PRICE_PROPERTY, "$1.99");
		for (String sku : moreSkus) {
			if (querySkuDetails)
				inventory.addSkuDetails(new SkuDetails(sku, price));
		}
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
	}

	/** The flow ends at once without a purchase. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener != null)
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Purchase not made."));
	}

	/** No store connection is held, so there is nothing to release. */
	public void dispose() {
	}
}
