/*
 * Wraps Android's Log so that each level also hands the line to bfgUtils.postLog, which forwards
 * it to the registered handler if there is one; debug simply calls d.
 */
package com.telvator.bfglib.bfgutils;

import android.util.Log;

/**
 * The SDK's log: each line goes to logcat and to the log handler set with
 * bfgUtils.setBfgNotificationLogHandler.
 */
public class bfgLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        bfgUtils.postLog(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        bfgUtils.postLog(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        bfgUtils.postLog(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        // The handler receives a single string, so the message and the stack trace are joined with
        // a newline.
        bfgUtils.postLog(tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
        bfgUtils.postLog(tag, msg);
    }
}
