/*
 * Wraps runtime permission requests for an activity. request checks the permission on API 23+ and,
 * if it is missing, starts a system request under a random code and stores the callback under that
 * code. The activity must forward its onRequestPermissionsResult here, so the callback can be
 * found, removed and called. A static check and a shortcut to the app's settings page are also
 * provided.
 */
package com.ralverex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Random;

public final class PermissionChecking {

    private final Activity _activity;
    /**
     * Pending callbacks keyed by request code; each entry is removed when its result arrives.
     */
    private final HashMap<Integer, PermissionCheckingCallback> _currentCheckings = new HashMap<>();

    public PermissionChecking(Activity activity) {
        _activity = activity;
    }

    public interface PermissionCheckingCallback {
        void onCheckCompleted(boolean isGranted);
    }

    public boolean requestWriteExternalStorage(PermissionCheckingCallback callback) {
        return request(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    /**
     * Returns true when the permission is already granted or the device is below API 23; returns
     * false when a request has started, and the answer arrives later through
     * onRequestPermissionsResult. The callback may be null.
     */
    private boolean request(String permissionName, PermissionCheckingCallback callback) {
        boolean isAndroidM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        boolean isGranted = true;

        if (isAndroidM) {
            int permissionCheck = ContextCompat.checkSelfPermission(_activity, permissionName);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Random random = new Random();
                // Codes fall in 0..99; a code that is already pending has its callback replaced in
                // the map.
                int code = random.nextInt(100);
                _currentCheckings.put(code, callback);
                ActivityCompat.requestPermissions(_activity, new String[]{permissionName}, code);
                isGranted = false;
            }
        }
        return isGranted;
    }

    /**
     * An unknown code returns false without calling any callback; only the first grant result is
     * read, and an empty array counts as denied.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isGranted = false;
        if (_currentCheckings.containsKey(requestCode)) {
            PermissionCheckingCallback callback = _currentCheckings.get(requestCode);
            _currentCheckings.remove(requestCode);

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            }

            if (callback != null) {
                callback.onCheckCompleted(isGranted);
            }
        }
        return isGranted;
    }

    public static boolean checkWriteExternalStorage(Context context) {
        return check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean check(Context context, String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details page for this app so that the user can grant the permission by
     * hand; NO_HISTORY keeps that page out of the back stack once it is left.
     */
    public void openPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + _activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        _activity.startActivity(intent);
    }
}
