/*
 * Stand-in for the Tune SDK (not served): the activity lifecycle it is told of, counted.
 */
package com.tune.ma.application;

import android.app.Activity;

public class TuneActivity {
    private static int sStarts;
    private static int sResumes;
    private static int sStops;

    public static synchronized void onStart(Activity activity) {
        sStarts++;
    }

    public static synchronized void onResume(Activity activity) {
        sResumes++;
    }

    public static synchronized void onStop(Activity activity) {
        sStops++;
    }

    public static synchronized int getResumes() {
        return sResumes;
    }

    public static synchronized int getStops() {
        return sStops;
    }
}
