/*
 * Loads the SDK's key-value settings once, on first use, into one static table and writes the
 * whole table back to the app's files on every set. The first load reads the saved file if it
 * exists and otherwise the bundled first-launch asset. A read or parse failure leaves an empty
 * table. Nested JSON objects and arrays come out as tables and lists through a recursive walk, and
 * saving turns them back into JSON.
 */
package com.telvator.bfglib;

import android.content.Context;

import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's settings: first the shipped assets/bfg_first_launch_settings.json, then what was set,
 * kept in the app's files. JSON objects are Hashtable<String, Object>, arrays are lists.
 */
public class bfgSettings {
    private static final String TAG = "bfgSettings";
    private static final String FIRST_LAUNCH_SETTINGS = "bfg_first_launch_settings.json";
    private static final String SAVED_SETTINGS = "bfg_settings.json";
    /**
     * Null until the first load with a context; after that it is the one table that get and set
     * read and change.
     */
    private static Hashtable<String, Object> sSettings;

    private static synchronized Hashtable<String, Object> settings() {
        if (sSettings == null) {
            Context context = bfgManager.getBaseContext();
            if (context == null) {
                // Nothing is cached here, so the load is tried again on the next call; a set made
                // now changes only this throwaway table and saves nothing.
                return new Hashtable<String, Object>();
            }
            try {
                File saved = new File(context.getFilesDir(), SAVED_SETTINGS);
                // The saved file wins once it exists, so the asset is read only before the first
                // successful save.
                InputStream in = saved.exists() ? new FileInputStream(saved) : context.getAssets().open(FIRST_LAUNCH_SETTINGS);
                sSettings = toHashtable(new JSONObject(readAll(in)));
            } catch (IOException | JSONException e) {
                bfgLog.e(TAG, "Settings could not be read", e);
                // Caching the empty table stops a bad file from being reread on every call; the
                // next set then overwrites the file with only the keys set since.
                sSettings = new Hashtable<String, Object>();
            }
        }
        return sSettings;
    }

    public static Object get(String key) {
        return settings().get(key);
    }

    public static Object get(String key, Object defaultValue) {
        Object value = get(key);
        // Only a missing key falls back; a stored value of any type is returned as it is.
        return value == null ? defaultValue : value;
    }

    public static String getString(String key, String defaultValue) {
        Object value = get(key);
        // Any stored value is turned to text with toString, so a stored number 3 comes back as
        // "3".
        return value == null ? defaultValue : value.toString();
    }

    public static synchronized void set(String key, Object value) {
        // Loading first means a set before any get still starts from the saved or shipped values
        // and doesn't wipe them.
        Hashtable<String, Object> settings = settings();
        settings.put(key, value);
        Context context = bfgManager.getBaseContext();
        if (context != null) {
            try {
                FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), SAVED_SETTINGS));
                // The whole table is rewritten, not just the changed key; JSONObject's map
                // constructor turns nested tables and lists back into JSON objects and arrays.
                out.write(new JSONObject(settings).toString().getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                // On a failed write the new value still lives in memory for this process.
                bfgLog.e(TAG, "Settings could not be saved", e);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            text.append(new String(buffer, 0, read, "UTF-8"));
        }
        // The stream it is given is closed here, so callers must not use it afterwards.
        in.close();
        return text.toString();
    }

    private static Hashtable<String, Object> toHashtable(JSONObject json) throws JSONException {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            table.put(key, toValue(json.get(key)));
        }
        return table;
    }

    /**
     * Recursion converts objects inside arrays and arrays inside objects at any depth; strings,
     * numbers, booleans and JSONObject.NULL pass through unchanged.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toHashtable((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
