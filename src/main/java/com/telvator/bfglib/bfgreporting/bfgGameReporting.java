package com.telvator.bfglib.bfgreporting;

/**
 * The game's reporting state: where the current purchase started ("" when the game named none).
 */
public class bfgGameReporting {
    private static bfgGameReporting sInstance;
    /**
     * Starts as "" so a purchase with no named location reports an empty string, not null.
     */
    private String mPurchaseLocation = "";

    public static synchronized bfgGameReporting sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgGameReporting();
        }
        return sInstance;
    }

    public String getPurchaseLocation() {
        return mPurchaseLocation;
    }
}
