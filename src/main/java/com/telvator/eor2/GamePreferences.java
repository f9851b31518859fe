/*
 * Game-level preferences that bind the shared base to this game's background drawable, loading
 * screen, main activity and build version code. IsUseObbMainFile and IsFullGame stay abstract for
 * a flavor subclass to decide, and GetPublicKey throws unless that subclass overrides it. Most
 * getters are final, so flavors can change only the debug, save-encryption, script packing and key
 * settings.
 */
package com.telvator.eor2;

import android.support.annotation.DrawableRes;

import com.ralverex.GamePreferencesBase;
import com.ralverex.longoperation.LongOperationUserInterface;

abstract public class GamePreferences extends GamePreferencesBase {

    @DrawableRes
    @Override
    final public int GetImageBgResourceId() {
        return R.drawable.bg_download;
    }

    @Override
    final public LongOperationUserInterface CreateLongOperationUserInterface() {
        // A new LoadingUserInterface is built on each call.
        return new LoadingUserInterface();
    }

    @Override
    final public Class<?> GetMainActivityClass() {
        return AppActivity.class;
    }

    /**
     * A placeholder of 32 zero hex digits, the form HockeySDK accepts; the real id is not here.
     */
    @Override
    final public String GetHockeyAppId() {
        return "00000000000000000000000000000000";
    }

    @Override
    final public long GetObbMainSize() {
        return 988907005L;
    }

    @Override
    final public int GetObbMainVersionCode() {
        // Tied to the build's version code, which is 10 for this build.
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public boolean IsDebugDefined() {
        return false;
    }

    @Override
    public boolean IsEnabledCryptedSavefiles() {
        return true;
    }

    @Override
    public int GetScriptPackingMode() {
        return 1;
    }

    @Override
    public String GetPublicKey() {
        // Reached only when a flavor subclass does not override GetPublicKey.
        throw new RuntimeException("Need to override in class FlavorGamePreferences! For google app");
    }
}
