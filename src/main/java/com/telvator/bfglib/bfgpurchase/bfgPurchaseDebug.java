/*
 * A store for debug builds that reaches no service: product requests report success but store
 * nothing, every purchase is logged and refused, and only the current user id is kept.
 */
package com.telvator.bfglib.bfgpurchase;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;
import java.util.List;

/**
 * A store for debug builds: it knows no products and grants nothing.
 */
public class bfgPurchaseDebug extends bfgPurchaseInternal {
    @Override
    public String getAppstoreName() {
        return "debug";
    }

    @Override
    public Hashtable<String, Object> productInformation(String productId) {
        return null;
    }

    @Override
    public boolean acquireProductInformation(String productId) {
        // True lets callers carry on as if the request worked, although productInformation still
        // answers null for every product.
        return true;
    }

    @Override
    public boolean acquireProductInformation(List<String> productIds) {
        return true;
    }

    @Override
    public void setCurrentUser(String userId) {
        mCurrentUserId = userId;
    }

    @Override
    public boolean _beginPurchase(String productId) {
        bfgLog.debug("bfgPurchase", "Debug store: " + productId + " not granted");
        return false;
    }

    @Override
    public String getSupportURL() {
        return "";
    }

    @Override
    public void cleanupService() {
    }
}
