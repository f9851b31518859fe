package com.telvator.bfglib.bfgreporting;

import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.RaveUser;

/**
 * The signed-in user's ids at the sign-in service.
 */
public class bfgRaveInternal {
    private static bfgRaveInternal sInstance;

    public static synchronized bfgRaveInternal sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgRaveInternal();
        }
        return sInstance;
    }

    /** "" when nobody is signed in. */
    public String raveId() {
        // Read from the sign-in service on each call; nothing is cached.
        RaveUser user = RaveSocial.getCurrentUser();
        return user == null ? "" : user.getRaveId();
    }

    /** The sign-in service gives no hashed id here. */
    public String hmid() {
        // Always null, so callers must not dereference it.
        return null;
    }
}
