/*
 * Stand-in for the Play expansion downloader library: starts the download service and builds the
 * client's end of the messenger wiring.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_PROGRESS_TOTAL = "total";
    public static final String PARAM_PROGRESS_DONE = "done";
    public static final String PARAM_PROGRESS_TIME_REMAINING = "timeRemaining";
    public static final String PARAM_PROGRESS_SPEED = "speed";

    public static final int NO_DOWNLOAD_REQUIRED = DownloaderService.NO_DOWNLOAD_REQUIRED;
    public static final int LVL_CHECK_REQUIRED = DownloaderService.LVL_CHECK_REQUIRED;
    public static final int DOWNLOAD_REQUIRED = DownloaderService.DOWNLOAD_REQUIRED;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
        return new Stub(itf, downloaderService);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient mItf;
        private final Class<?> mDownloaderServiceClass;
        private boolean mBound;
        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    mItf.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
                } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                    // Progress arrives here as four separate bundle values, while the library
                    // sends one parcelable DownloadProgressInfo under a single key.
                    mItf.onDownloadProgress(new DownloadProgressInfo(data.getLong(PARAM_PROGRESS_TOTAL),
                            data.getLong(PARAM_PROGRESS_DONE), data.getLong(PARAM_PROGRESS_TIME_REMAINING),
                            data.getFloat(PARAM_PROGRESS_SPEED)));
                }
            }
        });
        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mItf.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };

        Stub(IDownloaderClient itf, Class<?> downloaderServiceClass) {
            mItf = itf;
            mDownloaderServiceClass = downloaderServiceClass;
        }

        @Override
        public Messenger getMessenger() {
            return mMessenger;
        }

        @Override
        public void connect(Context c) {
            Intent bindIntent = new Intent(c, mDownloaderServiceClass);
            mBound = c.bindService(bindIntent, mConnection, Context.BIND_DEBUG_UNBIND);
        }

        @Override
        public void disconnect(Context c) {
            if (mBound) {
                c.unbindService(mConnection);
                mBound = false;
            }
        }
    }
}
