/*
 * A lazily created shared holder of the suppress-placement flag; each set overwrites the flag and
 * logs the new value.
 */
package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Placement state: whether placements are held back.
 */
public class bfgPlacements {
    private static bfgPlacements sInstance;
    private boolean mSuppressPlacement;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized bfgPlacements sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgPlacements();
        }
        return sInstance;
    }

    public void setSuppressPlacement(boolean suppressPlacement) {
        mSuppressPlacement = suppressPlacement;
        bfgLog.debug("bfgPlacements", "Suppress placement: " + mSuppressPlacement);
    }
}
