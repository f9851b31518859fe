/*
 * Static helpers that read device and app facts through the base context; many of them answer an
 * empty string, zero or null when there is no context. The class also holds the single log handler
 * that bfgLog forwards to. It makes the SDK device id once, stores it through bfgSettings and
 * announces it on the notification center. The shared instance only supplies the date formatter
 * used for the settings' date windows.
 */
package com.telvator.bfglib.bfgutils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, app and id helpers of the SDK.
 */
public class bfgUtils {
    private static final String TAG = "bfgUtils";
    private static bfgUtils sInstance;
    /**
     * One handler for every thread; setting another replaces it, and setting null stops
     * forwarding.
     */
    private static LogHandler sLogHandler;

    /** Receives every SDK log line. */
    public interface LogHandler {
        void post(String message);
    }

    public static void setBfgNotificationLogHandler(LogHandler logHandler) {
        sLogHandler = logHandler;
    }

    static void postLog(String tag, String msg) {
        // Copying to a local means a swap to null between the check and the call can't cause a
        // null dereference.
        LogHandler handler = sLogHandler;
        if (handler != null) {
            // Lines arrive as "tag: message", for example "bfgRave: Signed-in user changed: a ->
            // b".
            handler.post(tag + ": " + msg);
        }
    }

    public static void initialize() {
        sharedInstance();
    }

    public static synchronized bfgUtils sharedInstance() {
        if (sInstance == null) {
            sInstance = new bfgUtils();
        }
        return sInstance;
    }

    /** Dates of the settings, in the device's time zone. */
    public DateFormat getDateFormatterCurrentZone() {
        // A new formatter on each call, since SimpleDateFormat keeps parsing state and isn't
        // thread-safe; with no zone set it uses the device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /** True when now lies between the two dates; a date that can't be read gives false. */
    public static boolean isDateEnabled(String startDateTime, String endDateTime) {
        DateFormat formatter = sharedInstance().getDateFormatterCurrentZone();
        try {
            Date now = new Date();
            // Both ends are inclusive: a now equal to the start or the end counts as inside the
            // window.
            return !now.before(formatter.parse(startDateTime)) && !now.after(formatter.parse(endDateTime));
        } catch (ParseException e) {
            bfgLog.e(TAG, "Unreadable date window: " + startDateTime + " - " + endDateTime);
            return false;
        }
    }

    /**
     * The SDK's device id, 40 hex digits, made once and kept in the settings; making it posts
     * BFUDID_NOTIFICATION_UPDATED.
     */
    public static String bfgUDID() {
        String udid;
        boolean isNew = false;
        // The lock makes reading, creating and saving the id one step, so two threads can't each
        // create and save a different id.
        synchronized (bfgUtils.class) {
            udid = bfgSettings.getString("BFGUDID", null);
            if (udid == null) {
                try {
                    // A random UUID plus the Android id are hashed, so the id is always 40 hex
                    // digits and differs between installs even on the same device.
                    udid = sha1StringAsHex(UUID.randomUUID().toString() + getUniqueIdentifier());
                } catch (NoSuchAlgorithmException e) {
                    // This fallback isn't saved, so a later call tries the hash again.
                    return "0000000000000000000000000000000000000000";
                }
                bfgSettings.set("BFGUDID", udid);
                isNew = true;
            }
        }
        // Posted outside the lock, and only by the call that created the id, so observers that
        // call bfgUDID again find it already stored.
        if (isNew) {
            NSNotificationCenter.defaultCenter().postNotification("BFUDID_NOTIFICATION_UPDATED", udid);
        }
        return udid;
    }

    /** The device's Android id, "" when there is none. */
    public static String getUniqueIdentifier() {
        Context context = bfgManager.getBaseContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String sha1StringAsHex(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops negative bytes from being sign-extended, so -1 becomes "ff";
            // each of the 20 SHA-1 bytes gives exactly two digits, which makes 40.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** No Google advertising id is had here. */
    public static String googleAid() {
        return null;
    }

    public static int googleLimitAdTracking() {
        return 0;
    }

    /** Amazon devices keep the advertising id in the secure settings. */
    public static String amazonAid() {
        Context context = bfgManager.getBaseContext();
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static int amazonLimitAdTracking() {
        Context context = bfgManager.getBaseContext();
        if (context == null) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        // 0 when the setting is absent, the same answer as when there is no context.
        return Settings.Secure.getInt(resolver, "limit_ad_tracking", 0);
    }

    public static String getAppIdentifier() {
        Context context = bfgManager.getBaseContext();
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppVersionCode() {
        Context context = bfgManager.getBaseContext();
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "0";
        }
    }

    public static String getDeviceCarrier() {
        Context context = bfgManager.getBaseContext();
        // Any step can give null (no context, no telephony service, no operator name), and each
        // case ends as "".
        TelephonyManager telephony = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        return carrier == null ? "" : carrier;
    }

    public static String userPreferredLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** "widthxheight" in pixels; landscape puts the longer side first. */
    public static String getResolution(boolean isLandscape) {
        Context context = bfgManager.getBaseContext();
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Ordering the two sides makes the result independent of how the device is held: a 1080 by
        // 1920 screen gives "1920x1080" for landscape and "1080x1920" otherwise.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return isLandscape ? longSide + "x" + shortSide : shortSide + "x" + longSide;
    }

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when the app's package has no resource of that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getColorFromRes(String name) {
        Context context = bfgManager.getBaseContext();
        // Unlike most helpers here, this one and getStringFromRes need a base context and an
        // existing resource with that name.
        return context.getResources().getColor(getResourceId(context, "color", name));
    }

    public static String getStringFromRes(String name) {
        Context context = bfgManager.getBaseContext();
        return context.getString(getResourceId(context, "string", name));
    }

    public static boolean isTablet() {
        Context context = bfgManager.getBaseContext();
        // Large and xlarge screen layouts count as tablets; small and normal ones don't.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
