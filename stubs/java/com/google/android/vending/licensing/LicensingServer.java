/*
 * Stand-in for the Play licensing server, which can't be reached from here: it always refuses.
 */
package com.google.android.vending.licensing;

public class LicensingServer {
    /** Whether the app is licensed to this user: never, here. */
    public static boolean checkAccess(String packageName, String publicKey, byte[] salt) {
        return false;
    }
}
