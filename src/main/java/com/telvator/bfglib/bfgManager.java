/*
 * Holds the SDK's process-wide state in static fields. These are the game's activity and
 * application context, a started flag, a main-thread handler, and the list of the SDK's own open
 * activities, which bfgActivity keeps current. initializeWithActivity must come first: it starts
 * the settings-driven services once, and later calls only replace the stored activity. The one
 * shared instance is created as a bfgManagerInternal, whose cold-start flag decides which message
 * goes out when the promo dashboard closes.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telvator.bfglib.bfgpurchase.bfgPurchaseInternal;
import com.telvator.bfglib.bfgreporting.bfgHasOffers;
import com.telvator.bfglib.bfgreporting.bfgRaveInternal;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.bfgwebview.bfgWebGDNViewController;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The SDK's entry: started with the game's activity, it starts the SDK's parts and keeps track of
 * the game's activity and of the SDK's own open activities.
 */
public class bfgManager {
    private static final String TAG = "bfgManager";

    private static bfgManager sInstance;
    private static Activity sParentViewController;
    private static Context sBaseContext;
    private static boolean sInitialized;
    private static Handler sHandler;
    /**
     * Ordered by opening, so the last entry is the newest; every access synchronizes on the list
     * itself.
     */
    private static final List<Activity> sOpenActivities = new ArrayList<Activity>();

    /**
     * Stays true until bfgManagerInternal.sendContinueMessage first runs.
     */
    protected boolean mColdStarting = true;
    private boolean mWindowed;

    protected bfgManager() {
    }

    public static synchronized bfgManager sharedInstance() {
        if (sInstance == null) {
            // The shared instance is always the internal subclass.
            sInstance = new bfgManagerInternal();
        }
        return sInstance;
    }

    public static Activity getParentViewController() {
        return sParentViewController;
    }

    public static Context getBaseContext() {
        return sBaseContext;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Keeps the game's activity; the first call starts the settings, the store, install tracking
     * and the help-center service.
     */
    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        // Stored before the started check, so a later call with a new activity still replaces the
        // one kept.
        sParentViewController = activity;
        sBaseContext = activity.getApplicationContext();
        // Makes sure the shared instance exists before any part starts.
        sharedInstance();
        if (sInitialized) {
            return;
        }
        // Set before the services start, so if one of them throws, the flag stays true and a
        // second call does not retry.
        sInitialized = true;
        bfgUtils.initialize();
        bfgLog.debug(TAG, "Starting with device id " + bfgUtils.bfgUDID());
        bfgPurchaseInternal.initialize(bfgSettings.getString("store", null));
        bfgHasOffers.initialize();
        Object zendesk = bfgSettings.get("zendesk");
        // The help-center service starts only when the settings hold a Hashtable under this key;
        // its url, app id and client id are read as strings.
        if (zendesk instanceof Hashtable) {
            Hashtable<?, ?> zendeskSettings = (Hashtable<?, ?>) zendesk;
            ZendeskConfig.INSTANCE.init(sBaseContext, (String) zendeskSettings.get("url"),
                    (String) zendeskSettings.get("app_id"), (String) zendeskSettings.get("client_id"));
        }
    }

    /**
     * At a cold start the promo dashboard (web GDN) opens over the game.
     */
    public static void activityCreated(Activity activity) {
        if (sharedInstance().isColdStarting()) {
            activity.startActivity(new Intent(activity, bfgWebGDNViewController.class));
        }
    }

    /** The newest open SDK activity, else the game's activity. */
    public Activity getTopMostViewController() {
        synchronized (sOpenActivities) {
            if (!sOpenActivities.isEmpty()) {
                return sOpenActivities.get(sOpenActivities.size() - 1);
            }
        }
        // With no SDK activity open, this returns the game's activity, which is null until
        // initializeWithActivity has run.
        return sParentViewController;
    }

    public boolean isColdStarting() {
        return mColdStarting;
    }

    public void setWindowed(boolean windowed) {
        mWindowed = windowed;
        bfgLog.debug(TAG, "Windowed: " + mWindowed);
    }

    /** The signed-in user's id, "" when nobody is signed in. */
    public String userID() {
        return bfgRaveInternal.sharedInstance().raveId();
    }

    public static void pauseApp() {
        NSNotificationCenter.defaultCenter().postNotification("bfg_app_pause", null);
    }

    public static void resumeApp() {
        NSNotificationCenter.defaultCenter().postNotification("bfg_app_resume", null);
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            // Created on first use and bound to the main looper, so posted runnables run on the UI
            // thread whichever thread posts them.
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void postRunnable(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    /**
     * Finishes the activity when another SDK activity of its class is already open; true then.
     */
    public static boolean removeDuplicateActivity(Activity activity) {
        synchronized (sOpenActivities) {
            for (Activity open : sOpenActivities) {
                // Only another, unfinished activity of exactly the same class counts, not a
                // subclass. The activity passed in is the one finished, not the one already open.
                if (open != activity && open.getClass() == activity.getClass() && !open.isFinishing()) {
                    activity.finish();
                    return true;
                }
            }
        }
        return false;
    }

    public static void closeAllActivities() {
        List<Activity> open;
        synchronized (sOpenActivities) {
            // A copy is iterated because each finished SDK activity later removes itself from the
            // list through activityClosed.
            open = new ArrayList<Activity>(sOpenActivities);
        }
        for (Activity activity : open) {
            activity.finish();
        }
    }

    static void activityOpened(Activity activity) {
        synchronized (sOpenActivities) {
            sOpenActivities.add(activity);
        }
    }

    static void activityClosed(Activity activity) {
        synchronized (sOpenActivities) {
            sOpenActivities.remove(activity);
        }
    }
}
