package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * The manager's inner side, used by the SDK's own parts.
 */
public class bfgManagerInternal extends bfgManager {
    /**
     * This value is only stored and logged here.
     */
    private static boolean sIsShowingNonBfgActivity;

    public static void setIsShowingNonBfgActivity(boolean isShowingNonBfgActivity) {
        sIsShowingNonBfgActivity = isShowingNonBfgActivity;
        bfgLog.debug("bfgManagerInternal", "Showing a non-SDK activity: " + sIsShowingNonBfgActivity);
    }

    /**
     * The promo dashboard closed: "continue" at a cold start, after which the start is warm,
     * else "resumed".
     */
    public void sendContinueMessage() {
        // Only the first continue after start sends "continue" and ends the cold start. Every
        // later one sends "resumed".
        if (mColdStarting) {
            mColdStarting = false;
            NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        } else {
            NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
        }
    }
}
