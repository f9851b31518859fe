/*
 * Abstract per-game settings that FriendsApplication instantiates by reflection from manifest
 * metadata. Every concrete subclass therefore needs a public no-argument constructor.
 */
package com.ralverex;

import android.support.annotation.DrawableRes;

import com.ralverex.longoperation.LongOperationUserInterface;

abstract public class GamePreferencesBase {
    abstract public boolean IsUseObbMainFile();

    abstract public boolean IsFullGame();

    abstract public long GetObbMainSize();

    abstract public int GetObbMainVersionCode();

    @DrawableRes
    abstract public int GetImageBgResourceId();

    abstract public LongOperationUserInterface CreateLongOperationUserInterface();

    abstract public Class<?> GetMainActivityClass();

    /**
     * HockeyAppController reads this id both for the native crash manager and for Java crash
     * registration.
     */
    abstract public String GetHockeyAppId();

    abstract public boolean IsDebugDefined();

    abstract public boolean IsEnabledCryptedSavefiles();

    abstract public int GetScriptPackingMode();

    abstract public String GetPublicKey();
}
