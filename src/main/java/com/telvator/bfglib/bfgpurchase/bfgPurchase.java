package com.telvator.bfglib.bfgpurchase;

import java.util.Hashtable;
import java.util.List;

/**
 * In-app purchases: the shared instance is the store picked by bfgPurchaseInternal.initialize.
 */
public abstract class bfgPurchase {
    /**
     * Null until bfgPurchaseInternal.initialize picks a store, so sharedInstance() can return null
     * before that.
     */
    protected static bfgPurchase sInstance;

    public static bfgPurchase sharedInstance() {
        return sInstance;
    }

    public abstract String getAppstoreName();

    /** What the store said of the product (price, priceMicros, currency...), null when unknown. */
    public abstract Hashtable<String, Object> productInformation(String productId);

    public abstract boolean acquireProductInformation();

    public abstract boolean acquireProductInformation(String productId);

    public abstract boolean acquireProductInformation(List<String> productIds);

    public abstract String getCurrentUser();

    public abstract void setCurrentUser(String userId);

    /** Ends the session with the store. */
    public abstract void cleanupService();
}
