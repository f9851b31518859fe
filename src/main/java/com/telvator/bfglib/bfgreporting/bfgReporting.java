/*
 * Keeps three tallies of how the promo dashboard was handled: not shown, shown static and shown
 * dynamic. Each tally is bumped under the instance lock and then logged.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Counts how the promo dashboard (GDN) was shown.
 */
public class bfgReporting {
    private static final String TAG = "bfgReporting";
    private static bfgReporting sInstance;
    /**
     * The counters start at zero in each process and are never saved, so they reset when the app
     * restarts.
     */
    private int mGDNNotShown;
    private int mGDNStaticShown;
    private int mGDNDynamicShown;

    public static synchronized bfgReporting sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgReporting();
        }
        return sInstance;
    }

    public synchronized void recordGDNNotShown() {
        mGDNNotShown++;
        bfgLog.debug(TAG, "GDN not shown: " + mGDNNotShown);
    }

    public synchronized void recordGDNStaticShown() {
        mGDNStaticShown++;
        bfgLog.debug(TAG, "GDN static shown: " + mGDNStaticShown);
    }

    public synchronized void recordGDNDynamicShown() {
        mGDNDynamicShown++;
        bfgLog.debug(TAG, "GDN dynamic shown: " + mGDNDynamicShown);
    }
}
