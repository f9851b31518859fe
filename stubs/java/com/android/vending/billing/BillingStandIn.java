/*
 * Stand-in for the stores' billing services (Google Play, Amazon Appstore), which are not rebuilt.
 * It answers unpaid: no purchase succeeds and it knows no product, unless a test's own call says
 * otherwise (addProduct, setPaid, setReachable).
 */
package com.android.vending.billing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BillingStandIn {
    private static final Map<String, Map<String, String>> sProducts = new HashMap<String, Map<String, String>>();
    private static boolean sReachable = true;
    private static boolean sPaid = false;

    private final String mStoreName;
    private boolean mSessionOpen = true;

    public BillingStandIn(String storeName) {
        mStoreName = storeName;
    }

    /** For tests only: a product the store knows. */
    public static void addProduct(String productId, String price, String priceMicros, String currency) {
        Map<String, String> details = new HashMap<String, String>();
        details.put("productId", productId);
        details.put("price", price);
        details.put("priceMicros", priceMicros);
        details.put("currency", currency);
        sProducts.put(productId, details);
    }

    /** For tests only. */
    public static void setReachable(boolean reachable) {
        sReachable = reachable;
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public String getSupportURL() {
        return "";
    }

    public Map<String, String> getProductDetails(String productId) throws IOException {
        if (!sReachable || !mSessionOpen) {
            throw new IOException(mStoreName + " billing is not reachable");
        }
        Map<String, String> details = sProducts.get(productId);
        return details == null ? null : new HashMap<String, String>(details);
    }

    public boolean purchase(String productId) {
        return mSessionOpen && sPaid;
    }

    public void endSession() {
        mSessionOpen = false;
    }
}
