/*
 * Picks one store-specific purchase implementation, holds it in sInstance, and supplies the state
 * and behaviour its subclasses share. initialize maps a store name to the Google, Amazon or debug
 * subclass. registerForProductInfoRetry subscribes that instance to reachability changes.
 * notification_network_changed then retries the product lookup with the saved ids until a lookup
 * succeeds. destroy tears down the subclass service and the shared maps.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;
import java.util.List;

public abstract class bfgPurchaseInternal extends bfgPurchase {

	protected String mDefaultProductId;
	protected String mCurrentUserId;
	protected String mCurrentUserMarketplace;
	protected Hashtable<String, Object> mProductInformation = new Hashtable<String, Object>();
	protected Hashtable<String, Object> mGenkeyCache = new Hashtable<String, Object>();
	/**
	 * Static, so one pending retry list is shared by whichever instance is active; it is set back
	 * to null once a retry succeeds.
	 */
	private static List<String> sRetryProductIds;

	bfgPurchaseInternal() {
	}

	public synchronized static void initialize(String storeName) {
		// Don't let the user call this function more than once
		if (sInstance != null) {
			bfgLog.wtf("bfgPurchase", "bfgPurchase already initialized!");
			bfgLog.debug(	"bfgPurchase", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n"
									+ "bfgPurchase was initialized elsewhere.");
			return;
		}

		// If the store was not specified, default to Google unless we're
		// running with Amazon
		bfgStoreType store = bfgStoreType.google;
		// valueOf throws for null or for any name that is not a constant, for example "steam". The
		// catch then keeps google unless the host package name contains "amzn" in any letter case.
		try {
			store = bfgStoreType.valueOf(storeName);
		} catch (Exception e) {
			Activity activity = bfgManager.getParentViewController();
			if (activity != null && activity.getPackageName().toLowerCase().contains("amzn")) {
				store = bfgStoreType.amazon;
			}
		}

		// Second check under a lock on the base class, so two callers that both pass the first
		// check cannot both create an instance; the losing caller only logs.
		synchronized (bfgPurchase.class) {
			if (sInstance == null) {
				switch (store) {
				case google:
					sInstance = new bfgPurchaseGoogle();
					break;
				case amazon:
					sInstance = new bfgPurchaseAmazon();
					break;
				case debug:
					sInstance = new bfgPurchaseDebug();
					break;
				}

				bfgLog.debug("bfgPurchase", "* * * * * * * * * * * * * * * * *");
			} else {
				bfgLog.wtf("bfgPurchase", "bfgPurchase already initialized!");
				bfgLog.debug(	"bfgPurchase", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n"
										+ "bfgPurchase was initialized elsewhere.");
			}
		}
	}

	/**
	 * Registers whatever sInstance holds at call time as the observer, so initialize must run
	 * first. A later call replaces the saved list.
	 */
	public static void registerForProductInfoRetry(List<String> productIds) {
		sRetryProductIds = productIds;

		// Retry acquiring product information when network reachability changes
		NSNotificationCenter.defaultCenter().addObserver( sInstance,
																										"notification_network_changed",
																										"BFG_REACHABILITY_CHANGED_NOTIFICATION",
																										null							//object whose notifications this instance is interested in, or null to indicate no filtering
																									);
	}

	@Override
	public boolean acquireProductInformation() {
		// A missing default id is only logged; the null is still passed to the subclass lookup.
		if (mDefaultProductId == null) {
			bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
		}

		return acquireProductInformation(mDefaultProductId);
	}

	@Override
	public String getCurrentUser() {
		return mCurrentUserId;
	}

	@Override
	public abstract void setCurrentUser(String userId);

	public abstract boolean _beginPurchase(String productId);

	public abstract String getSupportURL();

	@Override
	public abstract boolean acquireProductInformation(String productId);

	@Override
	public abstract boolean acquireProductInformation(List<String> productIds);

	public void onProductInfoRetrieved(Product product) {}
	public void onPurchaseTaskComplete(PurchaseResponse purchaseResponse) {}
	public void onPurchaseUpdatesTaskComplete(PurchaseUpdatesResponse purchaseUpdatesResponse) {}

	/**
	 * Shuts down the subclass service before the cached data is released. With sInstance null
	 * afterwards, initialize will build a fresh instance.
	 */
	public void destroy() {
		cleanupService();

		mProductInformation.clear();
		mProductInformation = null;

		mDefaultProductId = null;

		mGenkeyCache.clear();
		mGenkeyCache = null;

		sInstance = null;
	}

	public void notification_network_changed (NSNotification notification) {
		// A failed lookup keeps both the list and the subscription, so the next reachability
		// change retries; success clears the list and unsubscribes.
		if (sRetryProductIds != null && !sRetryProductIds.isEmpty()) {
			if (sInstance.acquireProductInformation(sRetryProductIds)) {
				sRetryProductIds = null;
				NSNotificationCenter.defaultCenter().removeObserver(this);
			}
		}
	}

}
