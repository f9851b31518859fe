/*
 * Sells through a billing client created with a store name, which the Amazon subclass sets to
 * "amazon". acquireProductInformation copies the details the store returns into the inherited
 * product table, and productInformation reads from that table. A paid purchase is announced
 * through the notification center before _beginPurchase returns. The default product id is read
 * from the settings once, at construction.
 */
package com.telvator.bfglib.bfgpurchase;

import com.android.vending.billing.BillingStandIn;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Purchases through Google Play's billing.
 */
public class bfgPurchaseGoogle extends bfgPurchaseInternal {
    private static final String TAG = "bfgPurchase";
    private final BillingStandIn mBilling;

    bfgPurchaseGoogle() {
        this("google");
    }

    bfgPurchaseGoogle(String storeName) {
        mBilling = new BillingStandIn(storeName);
        // Read only here, so a later change to iap_default_product_id in the settings isn't seen
        // by this store; null when the key is absent.
        mDefaultProductId = bfgSettings.getString("iap_default_product_id", null);
    }

    @Override
    public String getAppstoreName() {
        return mBilling.getStoreName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Hashtable<String, Object> productInformation(String productId) {
        // A null id answers null at once; otherwise this is the entry stored by
        // acquireProductInformation, or null if that never fetched the product.
        return productId == null ? null : (Hashtable<String, Object>) mProductInformation.get(productId);
    }

    @Override
    public boolean acquireProductInformation(String productId) {
        // Wrapping the id in a one-item list lets the single and list forms share the store call
        // and its error handling.
        return acquireProductInformation(Collections.singletonList(productId));
    }

    /**
     * Asks the store for each product; false when the store can't be reached.
     */
    @Override
    public boolean acquireProductInformation(List<String> productIds) {
        try {
            for (String productId : productIds) {
                Map<String, String> details = mBilling.getProductDetails(productId);
                // Products the store returns no details for are skipped and keep any entry from an
                // earlier call.
                if (details != null) {
                    mProductInformation.put(productId, new Hashtable<String, Object>(details));
                }
            }
            return true;
        } catch (IOException e) {
            bfgLog.w(TAG, "Product information not had: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void setCurrentUser(String userId) {
        mCurrentUserId = userId;
    }

    /**
     * A paid purchase is verified by the store and posted as NOTIFICATION_VERIFICATION_SUCCEEDED.
     */
    @Override
    public boolean _beginPurchase(String productId) {
        boolean isPaid = mBilling.purchase(productId);
        bfgLog.debug(TAG, "Purchase of " + productId + (isPaid ? " paid" : " not paid"));
        if (isPaid) {
            // Only a paid purchase is posted, with the product id as the notification's object; an
            // unpaid one is just logged and returns false.
            NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_VERIFICATION_SUCCEEDED", productId);
        }
        return isPaid;
    }

    @Override
    public String getSupportURL() {
        return mBilling.getSupportURL();
    }

    @Override
    public void cleanupService() {
        mBilling.endSession();
    }
}
