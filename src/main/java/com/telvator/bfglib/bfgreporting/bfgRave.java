/*
 * A lazily created singleton that registers one observer with RaveSocial when it is first made.
 * Each change of signed-in user becomes a pair of ids, with "" for nobody. The pair goes to the
 * delegate if one is set, and the welcome toast follows only when someone is now signed in.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgAuthFlow.WelcomeToastDialog;
import com.telvator.bfglib.bfgutils.bfgLog;

import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.RaveUser;

/**
 * Hears the sign-in service: a change of signed-in user goes to the delegate, and a sign-in shows
 * the welcome toast.
 */
public class bfgRave {
    private static final String TAG = "bfgRave";
    private static bfgRave sInstance;
    /**
     * Can be set or replaced at any time with setDelegate; changes that arrive while it is null
     * are only logged.
     */
    private bfgRaveDelegate mDelegate;

    public interface bfgRaveDelegate {
        void bfgRaveUserDidChange(String previousRaveId, String currentRaveId);
    }

    private bfgRave() {
        // Registered once per process, because the constructor runs only inside sharedInstance's
        // null check.
        RaveSocial.addCurrentUserObserver(new RaveSocial.CurrentUserObserver() {
            @Override
            public void userChanged(RaveUser previous, RaveUser current) {
                onUserChanged(previous, current);
            }
        });
    }

    public static synchronized bfgRave sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgRave();
        }
        return sInstance;
    }

    public void setDelegate(bfgRaveDelegate delegate) {
        mDelegate = delegate;
    }

    private void onUserChanged(RaveUser previous, RaveUser current) {
        String previousId = previous == null ? "" : previous.getRaveId();
        // A sign-out arrives with current null, so the delegate gets a pair such as ("abc", "")
        // and no toast is shown.
        String currentId = current == null ? "" : current.getRaveId();
        bfgLog.debug(TAG, "Signed-in user changed: " + previousId + " -> " + currentId);
        if (mDelegate != null) {
            mDelegate.bfgRaveUserDidChange(previousId, currentId);
        }
        if (current != null) {
            WelcomeToastDialog.showToast();
        }
    }
}
