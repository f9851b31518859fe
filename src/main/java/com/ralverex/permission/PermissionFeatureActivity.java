/*
 * Activity base that requests write access to external storage on resume, when the app's
 * configuration needs it. If the permission is granted, at once or through the system dialog, it
 * sets a flag and calls the subclass hook onPermissionsGranted. If it is denied, a toast is shown,
 * and after a delay the request is either repeated or the settings page is opened. In the settings
 * case a flag is set so that the next onResume checks again.
 */
package com.ralverex.permission;

import android.Manifest;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ralverex.ActivityWithControllers;
import com.ralverex.FriendsApplication;

import org.cocos2dx.lib.R;

public abstract class PermissionFeatureActivity extends ActivityWithControllers {

    private final PermissionChecking _permissionChecking = new PermissionChecking(this);
    /**
     * True at first, so the first onResume requests; it is cleared when used and set again only
     * after opening settings, so returning from settings re-checks.
     */
    private boolean _isNeedToRequestPermissions = true;
    private boolean _isPermissionsGranted;

    protected boolean isNeededPermissionsGranted() {
        return _isPermissionsGranted;
    }

    /**
     * The permission is needed only when an external writable directory or an OBB main file is
     * used; otherwise the flow counts as granted at once. The callback is null because the
     * override below handles the result.
     */
    private void requestNeededPermissions() {
        boolean isNeedRequestWritablePermission = false;
        if (FriendsApplication.IsUseExternalWritableDirectory()) {
            isNeedRequestWritablePermission = true;
        }
        if (FriendsApplication.GetGamePreferences().IsUseObbMainFile() == true) {
            isNeedRequestWritablePermission = true;
        }

        if (isNeedRequestWritablePermission) {
            boolean isGranted = _permissionChecking.requestWriteExternalStorage(null);
            if (isGranted) {
                onPermissionGrantedInternal();
            }
        }
        else {
            onPermissionGrantedInternal();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = _permissionChecking.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isGranted) {
            onPermissionGrantedInternal();
        }
        else {
            // No rationale means the request can't be shown again, so the settings screen is opened instead
            boolean isShowSimpleRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // When the system will no longer show a rationale, the user is sent to settings
            // instead of being asked again.
            showRationale(isShowSimpleRationale == false);
        }
    }

    /**
     * isShowSettings picks the message and a 3500 or 3000 ms delay; after the delay the toast is
     * cancelled and either settings open or the request repeats.
     */
    private void showRationale(boolean isShowSettings) {
        Resources resources = getResources();

        int textId;

        if (isShowSettings) {
            textId = R.string.BFG_STORAGE_PERMISSION_REQUEST;
        }
        else {
            textId = R.string.BFG_THIS_PERMISSION_REQUEST;
        }

        String text = resources.getString(textId);

        int delayInMs = isShowSettings ? 3500 : 3000;

        final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();

                if (isShowSettings) {
                    _permissionChecking.openPermissionSettings();
                    _isNeedToRequestPermissions = true;
                }
                else {
                    requestNeededPermissions();
                }
            }
        }, delayInMs);
    }

    protected PermissionFeatureActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_isNeedToRequestPermissions)
        {
            _isNeedToRequestPermissions = false;
            requestNeededPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Records the grant for isNeededPermissionsGranted before the subclass hook runs.
     */
    private void onPermissionGrantedInternal() {
        _isPermissionsGranted = true;
        onPermissionsGranted();
    }

    protected abstract void onPermissionsGranted();
}
