/*
 * A lazily created singleton that keeps only the latest deferred deep link handed to it, replacing
 * any earlier one, and logs it through the holder's toString.
 */
package com.telvator.bfglib.deeplinking;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Receives deferred deep links; the latest is kept.
 */
public class bfgDeferredDeepLinkTracker {
    private static bfgDeferredDeepLinkTracker sInstance;
    /**
     * Null until the first link arrives; written under the instance lock.
     */
    private bfgDeferredDeepLinkHolder mReceived;

    public static synchronized bfgDeferredDeepLinkTracker getInstance() {
        if (sInstance == null) {
            sInstance = new bfgDeferredDeepLinkTracker();
        }
        return sInstance;
    }

    public synchronized void handleDeferredDeepLinkReceived(bfgDeferredDeepLinkHolder holder) {
        mReceived = holder;
        bfgLog.debug("bfgDeferredDeepLinkTracker", "Deferred deep link received: " + mReceived);
    }
}
