/*
 * Wraps PackageManager calls that turn one of the app's manifest components on or off at run time
 * and read the app's target SDK level. Null input and errors are logged instead of thrown.
 */
package com.telvator.bfglib.bfgutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class bfgAppUtils {

    private static final String TAG = bfgAppUtils.class.getSimpleName();

    /**
     * Sets comp to enabled. A null context or component is logged and ignored, and any exception
     * is caught and logged, so callers get no sign of failure.
     */
    public static void enableComponentInManifest(Context context, ComponentName comp) {
        try {
            if (context != null && comp != null)
            {
                PackageManager pm = context.getPackageManager();

                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            else
            {
                bfgLog.e(TAG, "NullPointerException: Unable to add component.");
            }
        }
        catch (Exception e) {
            bfgLog.e(TAG, "Exception: Unable to add component.");
        }
    }

    /**
     * Works like enableComponentInManifest but sets the component to disabled, with the same null
     * and exception handling.
     */
    public static void removeComponentFromManifest(Context context, ComponentName comp) {
        try {
            if (context != null && comp != null)
            {
                PackageManager pm = context.getPackageManager();

                pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
            else
            {
                bfgLog.e(TAG, "NullPointerException: Unable to remove component.");
            }
        }
        catch (Exception e) {
            bfgLog.e(TAG, "Exception: Unable to remove component. setComponentEnabledSetting throws exception");
        }
    }

    public static int getTargetSdkVersion(Context context) {
        // Stays 0 when the context is null, the package is not found or any other exception
        // occurs, so a result of 0 means the level could not be read.
        int targetSdkVersion = 0;

        if (context == null)
        {
            bfgLog.e(TAG, "NullPointerException: Unable to get target SDK version.");
        }
        else
        {
            PackageManager pm = context.getPackageManager();

            try {
                // Looks up the calling app's own package with no extra flags, and only
                // targetSdkVersion is read from it.
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                if (info != null) {
                    targetSdkVersion = info.targetSdkVersion;
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                bfgLog.e(TAG, "Name not found in package manager: " + e);
            }
            catch (Exception e) {
                bfgLog.e(TAG, "Exception attempting to get target SDK version for app: " + e);
            }
        }

        return targetSdkVersion;
    }
}
