/*
 * Logs the previous and current user ids each time the sign-in listener reports a change of user,
 * and does nothing else.
 */
package com.ralverex.bigfish;

import com.ralverex.log.FriendsLog;
import com.telvator.bfglib.bfgreporting.bfgRave;

/**
 * Hears the sign-in service's changes of the signed-in user.
 */
public class BigFishRaveDelegate implements bfgRave.bfgRaveDelegate {
    private final FriendsLog _log = FriendsLog.getLogger(BigFishRaveDelegate.class);

    @Override
    public void bfgRaveUserDidChange(String previousRaveId, String currentRaveId) {
        _log.i("Signed-in user changed: " + previousRaveId + " -> " + currentRaveId);
    }
}
