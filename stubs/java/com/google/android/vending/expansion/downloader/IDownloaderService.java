/*
 * Stand-in for the Play expansion downloader library: the service side, as its client calls it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
