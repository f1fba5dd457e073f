/*
 * Tracks whether the one product named by E_ONE is owned and what it costs, and reports both
 * through PurchaseManagerCallbacks. init starts Google Play billing setup; when setup succeeds, an
 * inventory query for the SKU reports either owned, or not owned plus its price. The Amazon path
 * registers this object as the PurchasingListener and then requests user data, purchase updates
 * and product data, whose answers arrive through the four listener methods and feed the same two
 * callbacks. buyProductGoogle and buyProductAmazon start each store's purchase flow, destroy
 * disposes the Google helper, and resetPurchaseHelper disposes it and runs setup again.
 */
package com.lannera.challenges.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.helperclasses.Utility;
import com.lannera.challenges.util.IabHelper;
import com.lannera.challenges.util.IabResult;
import com.lannera.challenges.util.Inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseManager implements IabHelper.OnIabSetupFinishedListener, PurchasingListener {

	/**
	 * The single SKU used for every query and purchase in both stores.
	 */
	private static final String E_ONE = "extra1";
	
	private Context mContext;
	/**
	 * Set once in the constructor; every store response that changes state or price goes through
	 * it.
	 */
	private PurchaseManagerCallbacks purchaseManagerCallbacks;
	/**
	 * Null until init runs and again after destroy, so buyProductGoogle and resetPurchaseHelper
	 * need init to have run first.
	 */
	private IabHelper mHelper;
	
	
	public PurchaseManager(Context c, PurchaseManagerCallbacks p) {
		mContext = c;
		purchaseManagerCallbacks = p;
	}
	
	
	public void init() {
		initGooglePlayPurchases();
	}
	
	/******************************************************************** */
	/***********************GOOGLE PLAY PURCHASES INIT *******************/
	/******************************************************************** */
	
	private void initGooglePlayPurchases() {
		
		mHelper = new IabHelper(mContext.getApplicationContext(), Utility.keyBuilder());
		// Setup finishes asynchronously and calls onIabSetupFinished on this object.
		mHelper.startSetup(this);
	}
	
	/******************************************************************** */
	/************************AMAZON PURCHASES INIT**********************/
	/******************************************************************** */
	private void initAmazonPurchases() {
		// Registration comes first because the answers to the three requests below arrive only
		// through this object's listener methods.
		PurchasingService.registerListener(mContext.getApplicationContext(), this);
		PurchasingService.getUserData();
		// Passing false asks only for receipts changed since the last sync rather than the full
		// history.
		PurchasingService.getPurchaseUpdates(false);
		final Set<String> productSkus = new HashSet<String>();
		productSkus.add(E_ONE);
		PurchasingService.getProductData(productSkus);
	}

	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// On failure neither callback is called, so the caller keeps whatever state it already
			// shows.
			if (!result.isFailure()) {
				// does the user have the premium upgrade?
				if(inventory.hasPurchase(E_ONE)) {
					// When owned, only the state is reported; no price is sent.
					purchaseManagerCallbacks.onPurchaseStateChanged(true);
				}
				else {
					purchaseManagerCallbacks.onPurchaseStateChanged(false);
					// The price is read from the SKU details the query fetched for E_ONE.
					purchaseManagerCallbacks.onPurchasePriceChanged(inventory.getSkuDetails(E_ONE).getPrice());
				}
			}
			
		}
	};
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		if(result.isSuccess()) {
			 List<String> additionalSkuList = new ArrayList<String>();
		     additionalSkuList.add(E_ONE);
		     
		     // true requests SKU details along with purchases so the listener above can read the
		     // price.
		     mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
		}
	}
	
	public void buyProductGoogle(Activity a, User user) {
		// The request code 10001 and the user's email go to the helper; no finish listener is
		// passed.
		mHelper.launchPurchaseFlow(a, E_ONE, 10001, null, user.getEmail());
	}
	
	public void buyProductAmazon() {
		// The outcome comes back later through onPurchaseResponse; the returned request id is not
		// kept.
		PurchasingService.purchase(E_ONE).toString();
	}
	
	public void resetPurchaseHelper() {
		mHelper.dispose();
		// init builds a fresh helper and starts setup again, so inventory and price are
		// re-reported.
		init();
	}
	
	public void destroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		// Clearing the field makes a second destroy call do nothing.
		mHelper = null;
	}
	   
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        // Statuses not listed here are ignored.
        switch (status) {
            case SUCCESSFUL:
                final Map<String, Product> products = productDataResponse.getProductData();
                final Iterator<String> allProductIterator = products.keySet().iterator();
                while (allProductIterator.hasNext()) {
                    final String key = allProductIterator.next();
                    final Product product = products.get(key);
                    // Map keys are not used; the loop stops at the first product whose SKU
                    // matches.
                    if (product.getSku().equals(E_ONE)) {
                    	amazonFoundProduct(product);
                    	break;
                    }
                }
                break;
            case FAILED:
                Log.v("AMAZON IAP", "ProductDataRequestStatus: FAILED");
                break;
        }       
    }
	    
    public void amazonFoundProduct(Product product) {
    	purchaseManagerCallbacks.onPurchasePriceChanged(product.getPrice());
    }
	    

	    
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {        
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        // Only SUCCESSFUL and ALREADY_PURCHASED report true; every other status reports nothing,
        // never false.
        switch (status) {
            case SUCCESSFUL:
                purchaseManagerCallbacks.onPurchaseStateChanged(true);
                break;
            case ALREADY_PURCHASED:
                purchaseManagerCallbacks.onPurchaseStateChanged(true);
                break;
            case FAILED:
                break;
            case INVALID_SKU:
                break;
            case NOT_SUPPORTED:
                break;
        }
    }
	    
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        switch (purchaseUpdatesResponse.getRequestStatus()) {
            case SUCCESSFUL:
                final List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
                // Any receipt for the SKU marks the product owned; with no match nothing is
                // reported.
                for(Receipt r : receipts) {
                    if (r.getSku().equals(E_ONE)) {
                        purchaseManagerCallbacks.onPurchaseStateChanged(true);
                        break;
                    }
                }
                break;
            case FAILED:
                break;
        }
    }
	    
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        // User data is used only to warn that buying is unavailable.
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Toast.makeText(mContext, "Inn app purchases unavailable to buy at this time.", Toast.LENGTH_LONG).show();
                break;
        }
    }
	    
	
	
	/**
	 * State and price arrive independently; for example, an owned Google product reports only the
	 * state.
	 */
	public interface PurchaseManagerCallbacks {
		
		public void onPurchasePriceChanged(String price);
		
		/**
		 * true means the E_ONE product is owned.
		 */
		public void onPurchaseStateChanged(boolean adsRemoved);
	}

}
