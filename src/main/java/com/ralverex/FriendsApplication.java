/*
 * Application subclass that, at process start, builds the game preferences object by reflection
 * from manifest metadata and keeps it, with the application itself, in static fields. It also
 * computes the writable directory once, on first request, and caches it. GetWritableDirectory
 * depends on onCreate having stored the application first. GetGamePreferences throws until a
 * preferences object exists.
 */
package com.ralverex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.ralverex.permission.PermissionChecking;

import java.io.File;

import net.hockeyapp.android.Constants;

public class FriendsApplication extends MultiDexApplication {
    private static FriendsApplication _friendsApplication;
    private static GamePreferencesBase _gamePreferences;
    /**
     * Cached result of MakeWritableDirectory; null until the first GetWritableDirectory call.
     */
    private static String _writableDirectory;

    public static String GetWritableDirectory() {
        if (_writableDirectory == null) {
            _writableDirectory = MakeWritableDirectory(_friendsApplication);
            if (IsUseExternalWritableDirectory()) {
                // Only the external-directory case redirects the crash library's file path to the
                // chosen directory.
                Constants.FILES_PATH = _writableDirectory;
            }
        }
        return _writableDirectory;
    }

    public static GamePreferencesBase GetGamePreferences() {
        if (_gamePreferences == null) {
            // Reached before onCreate has run, or after MakeGamePreferences failed and stored
            // null.
            throw new RuntimeException();
        }
        return _gamePreferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _friendsApplication = this;
        _gamePreferences = MakeGamePreferences();
    }

    /**
     * Reads the class name from the "android.app.game_preferences_class" metadata entry and
     * instantiates it with Class.newInstance, which requires an accessible no-argument
     * constructor. Any failure, such as missing metadata or an unknown class, prints the stack
     * trace and returns null.
     */
    private GamePreferencesBase MakeGamePreferences() {
        GamePreferencesBase result = null;
        try {
            ApplicationInfo ap = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            String gamePreferencesClassName = ap.metaData.getString("android.app.game_preferences_class");
            Class<?> cls = Class.forName(gamePreferencesClassName);
            result = (GamePreferencesBase) cls.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the last package segment of the preferences class, for example com.telvator.eor2
     * gives "eor2"; "default" is used when the split yields nothing.
     */
    private String GetGameNameFromPreferencesClass() {
        GamePreferencesBase preferences = FriendsApplication.GetGamePreferences();
        String[] splitted = preferences.getClass().getPackage().getName().split("\\.");
        String result;
        if (splitted.length == 0) {
            result = "default";
        } else {
            result = splitted[splitted.length - 1];
        }
        return result;
    }

    private static String MakeWritableDirectory(FriendsApplication application) {
        String result;
        // Falls back to the app's internal files directory when external use is off or external
        // storage is not mounted.
        if (!IsUseExternalWritableDirectory() || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            result = application.getFilesDir().getAbsolutePath();
        } else {
            if (!PermissionChecking.checkWriteExternalStorage(application)) {
                throw new RuntimeException("No permission WriteExternalStorage for writable directory!");
            }

            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirGame = application.GetGameNameFromPreferencesClass();
            // For preferences in com.telvator.eor2 and package
            // com.telvator.edgeofrealitylethalgoog, this gives
            // <sdcard>/FriendsGames/eor2/com.telvator.edgeofrealitylethalgoog/.
            String directoryFullPath = sdCardPath + "/FriendsGames/" + dirGame + "/" + application.getPackageName() + "/";
            File writableDirectory = new File(directoryFullPath);

            // An existing directory is reused; otherwise mkdirs creates the parents too. If
            // creation fails, the internal files directory is used instead.
            boolean isSuccess = writableDirectory.isDirectory();
            if (!isSuccess) {
                isSuccess = writableDirectory.mkdirs();
            }
            if (isSuccess) {
                result = writableDirectory.getAbsolutePath();
            } else {
                result = application.getFilesDir().getAbsolutePath();
            }
        }
        return result;
    }

    public static boolean IsUseExternalWritableDirectory() {
        // Because this returns false, MakeWritableDirectory takes the internal files branch and
        // FILES_PATH is left unchanged.
        return false;
    }
}
