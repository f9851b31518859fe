package com.telvator.bfglib.bfgpurchase;

/**
 * The stores a build can sell through.
 */
public enum bfgStoreType {
    /**
     * The same lowercase names the store classes give as their store names.
     */
    google,
    amazon,
    debug
}
