package com.telvator.bfglib.bfgpurchase;

/**
 * Purchases through the Amazon Appstore; it works as the Google store does, with Amazon's billing.
 */
public class bfgPurchaseAmazon extends bfgPurchaseGoogle {
    bfgPurchaseAmazon() {
        // The name handed to the billing client; getAppstoreName returns what the client reports.
        super("amazon");
    }
}
