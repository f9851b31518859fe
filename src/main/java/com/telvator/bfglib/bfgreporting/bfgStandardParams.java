package com.telvator.bfglib.bfgreporting;

/**
 * Base of the SDK's tracking parameter objects.
 */
public class bfgStandardParams {
    /**
     * Protected so only subclasses, and this package, make instances.
     */
    protected bfgStandardParams() {
    }
}
