package com.ralverex.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.ralverex.FriendsApplication;

/**
 * Downloads the expansion file: the licence key is the game's, the alarm receiver restarts it.
 */
public class ExpansionDownloaderService extends DownloaderService {
    /**
     * The downloader library uses this salt for its licence check. Changing it changes how that
     * check works.
     */
    private static final byte[] SALT = new byte[]{
            1, 43, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -108, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey() {
        return FriendsApplication.GetGamePreferences().GetPublicKey();
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The library schedules its alarm by this class name.
        return ExpansionDownloaderAlarmReceiver.class.getName();
    }
}
