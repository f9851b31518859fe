/*
 * Stand-in for the Tune SDK (not served): where a deferred deep link is handed on.
 */
package com.tune;

public interface TuneDeeplinkListener {
    void didReceiveDeeplink(String deeplink);

    void didFailDeeplink(String error);
}
