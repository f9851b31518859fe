package com.ralverex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives a random id that stays the same for one app installation, kept in private shared
 * preferences; clearing app data produces a new id.
 */
public class InstallationUniqueId
{
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * _id - we only want to keep the _id during one application lifetime and not 
     * asking for shared preferences access each time
     */
    private volatile static String _id = null;

    /**
     * Get id unique to the application installed on the device.
     *
     * @param context
     * @return random uuid of the application installation, or an empty string on failure.
     */
    public static String getId(Context context)
    {
        // Double-checked locking: the volatile field lets later calls return without taking the
        // lock once the id is set.
        if (_id == null)
        {
            synchronized (InstallationUniqueId.class)
            {
                if (_id == null)
                {
                    try
                    {
                        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);
                        if (id != null)
                        {
                            _id = id;
                        }
                        else
                        {
                            final UUID uuid = UUID.randomUUID();
                            _id = uuid.toString();
                            // commit writes synchronously, so the id is stored before any other
                            // caller can read the preferences again.
                            prefs.edit().putString(PREFS_DEVICE_ID, _id).commit();
                        }
                    }
                    catch (Exception ex)
                    {
                        // An empty string is cached for the rest of the process, so later calls do
                        // not retry reading preferences.
                        _id = "";
                    }
                }
            }
        }

        return _id;
    }
}
