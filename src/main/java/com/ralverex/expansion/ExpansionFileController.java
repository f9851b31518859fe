/*
 * Wraps the Play expansion downloader library for one host activity. It checks whether the main
 * expansion file with the configured version code and size is present, starts the download service
 * when it isn't, and links that service to the host's IDownloaderClient through a client stub.
 * OnCreate must run first, because it creates the stub that OnResume and OnStop connect and
 * disconnect with the activity's lifecycle. OnServiceConnected then gives the service a proxy and
 * the stub's messenger, so state and progress callbacks reach the client.
 */
package com.ralverex.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.ralverex.FriendsApplication;
import com.ralverex.log.FriendsLog;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class ExpansionFileController {
    /**
     * Created only when a download was started and null otherwise, which turns OnResume and OnStop
     * into no-ops.
     */
    private IStub _downloaderClientStub;
    /**
     * Proxy for sending commands to the download service, set once the service connects.
     */
    private IDownloaderService _remoteService;
    private final FriendsLog _log = FriendsLog.getLogger(ExpansionFileController.class);
    private final Activity _parentActivity;
    private final IDownloaderClient _downloaderClient;

    public ExpansionFileController(final Activity parentActivity,
                            final IDownloaderClient downloaderClient) {
        _parentActivity = parentActivity;
        _downloaderClient = downloaderClient;
    }

    /**
     * Starts the download when the expansion file is missing.
     *
     * @return true - if activity GUI must load DOWNLOAD UI
     * false - if activity must load the main menu
     */
    public boolean OnCreate() {
        // Because of the short-circuit &&, StartDownload runs only when the file is missing.
        return !IsExpansionFileDelivered() && StartDownload();
    }

    public boolean IsExpansionFileDelivered() {
        // The true flag asks for the main, not the patch, expansion file name for the configured
        // version code.
        String fileName = Helpers.getExpansionAPKFileName(
                _parentActivity,
                true,
                FriendsApplication.GetGamePreferences().GetObbMainVersionCode());
        // The file counts as delivered only when it exists with the configured size.
        final boolean isExists = Helpers.doesFileExist(_parentActivity, fileName, FriendsApplication.GetGamePreferences().GetObbMainSize(), false);
        _log.i("IsExpansionFileDelivered = " + Boolean.toString(isExists));
        return isExists;
    }

    /**
     * Turns a startDownloadServiceIfRequired result into a readable name for the log, falling back
     * to the number for unknown values.
     */
    private static String GetDownloadStatusString(final int downloadStatus) {
        final String result;
        switch (downloadStatus) {
            case DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED:
                result = "NO_DOWNLOAD_REQUIRED";
                break;
            case DownloaderClientMarshaller.LVL_CHECK_REQUIRED:
                result = "LVL_CHECK_REQUIRED";
                break;
            case DownloaderClientMarshaller.DOWNLOAD_REQUIRED:
                result = "DOWNLOAD_REQUIRED";
                break;
            default:
                result = Integer.toString(downloadStatus);
                break;
        }
        return result;
    }

    private boolean StartDownload() {
        boolean isStartedDownload = false;
        // Build an Intent to start this activity from the Notification
        final Intent launchIntent = _parentActivity.getIntent();
        // The notification reopens this same activity class; NEW_TASK allows starting it from
        // outside an activity, and CLEAR_TOP brings back an instance already in the task.
        final Intent intentToLaunchThisActivityFromNotification =
                new Intent(_parentActivity, _parentActivity.getClass());
        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Action and categories are copied from the launch intent so that the reopened activity
        // matches the original launch.
        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
        if (launchIntent.getCategories() != null) {
            for (String category : launchIntent.getCategories()) {
                intentToLaunchThisActivityFromNotification.addCategory(category);
            }
        }

        // Build PendingIntent used to open this activity from
        // Notification
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(_parentActivity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request to start the download
        try {
            // The result is NO_DOWNLOAD_REQUIRED, LVL_CHECK_REQUIRED or DOWNLOAD_REQUIRED, and the
            // service's notification uses pendingIntent to reopen this activity.
            final int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_parentActivity, pendingIntent, ExpansionDownloaderService.class);
            _log.i("StartDownload. startResult = " + GetDownloadStatusString(startResult));

            // Both LVL_CHECK_REQUIRED and DOWNLOAD_REQUIRED count as a started download and need
            // the stub.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // The DownloaderService has started downloading the files, show progress
                _downloaderClientStub = DownloaderClientMarshaller.CreateStub(_downloaderClient, ExpansionDownloaderService.class);
                isStartedDownload = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is logged and treated as no download started, so the caller shows its
            // error text.
            _log.e("", e);
        }

        return isStartedDownload;
    }

    public void OnResume() {
        if (_downloaderClientStub != null) {
            // Binds the stub to the service while the activity is visible, so callbacks can
            // arrive.
            _downloaderClientStub.connect(_parentActivity);
        }
    }

    public void OnStop() {
        if (_downloaderClientStub != null) {
            _downloaderClientStub.disconnect(_parentActivity);
        }
    }

    public void OnServiceConnected(Messenger messenger) {
        _remoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        // Registers the stub's messenger so that the service sends its state and progress
        // callbacks to the client.
        _remoteService.onClientUpdated(_downloaderClientStub.getMessenger());
    }

    /**
     * Resolves the full path of the main expansion file for the configured version from any
     * Context, without needing a controller instance.
     */
    public static String GetMainExpansionFilePath(Context context) {
        final String fileName = Helpers.getExpansionAPKFileName(
                context,
                true,
                FriendsApplication.GetGamePreferences().GetObbMainVersionCode());
        return Helpers.generateSaveFileName(context, fileName);
    }
}
