/*
 * Reports whether the user allows this app to post notifications, read through the support
 * library's compat manager, and answers false while there is no base context.
 */
package com.telvator.bfglib.bfgPush;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.telvator.bfglib.bfgManager;

/**
 * Push notification state.
 */
public class bfgPushManager {
    public static boolean areNotificationsEnabled() {
        Context context = bfgManager.getBaseContext();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
