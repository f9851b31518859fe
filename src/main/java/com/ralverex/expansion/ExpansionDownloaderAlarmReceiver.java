/*
 * On the alarm broadcast, passes the intent's pending intent to the downloader library, which
 * starts the download service only if a download is still required.
 */
package com.ralverex.expansion;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.ralverex.log.FriendsLog;

/**
 * Restarts the download service when its alarm goes off.
 */
public class ExpansionDownloaderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // When the extra is absent, getParcelableExtra gives null and that null is passed on.
            PendingIntent notificationClient = intent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, notificationClient, ExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the broadcast ends without starting anything.
            FriendsLog.e("ExpansionDownloaderAlarmReceiver", "", e);
        }
    }
}
