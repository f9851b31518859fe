/*
 * Stand-in for the Play expansion downloader library's service. It downloads nothing: it first asks
 * the licensing server which files to fetch, and the licensing-server stand-in always refuses, so
 * every download ends in STATE_FAILED_UNLICENSED, reported to the bound client.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicensingServer;

public abstract class DownloaderService extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private static int sState = IDownloaderClient.STATE_IDLE;

    private Messenger mClientMessenger;
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClientMessenger = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
                notifyState();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * Nothing has been fetched yet, so the licensing server must first say which files to get:
     * the service is started and LVL_CHECK_REQUIRED returned.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // Unlike the library, nothing is checked before the service starts: the library returns
        // NO_DOWNLOAD_REQUIRED, without starting anything, when its records show the expansion
        // files are complete, but this stub never does.
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        boolean isLicensed = LicensingServer.checkAccess(getPackageName(), getPublicKey(), getSALT());
        // A licensed answer still ends in STATE_FAILED_FETCHING_URL because nothing is downloaded
        // here, whereas the library would go on to fetch the files.
        setState(isLicensed ? IDownloaderClient.STATE_FAILED_FETCHING_URL : IDownloaderClient.STATE_FAILED_UNLICENSED);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    private void setState(int state) {
        sState = state;
        notifyState();
    }

    private void notifyState() {
        if (mClientMessenger == null) {
            return;
        }
        Message message = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, sState);
        message.setData(data);
        try {
            mClientMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
