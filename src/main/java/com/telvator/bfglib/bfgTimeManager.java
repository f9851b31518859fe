/*
 * A lazily created shared clock whose adjustedDate returns the device's current time with no
 * offset applied.
 */
package com.telvator.bfglib;

import java.util.Date;

/**
 * The SDK's clock.
 */
public class bfgTimeManager {
    private static bfgTimeManager sInstance;

    public static synchronized bfgTimeManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgTimeManager();
        }
        return sInstance;
    }

    public Date adjustedDate() {
        return new Date();
    }
}
