/*
 * Keeps values in a private SharedPreferences file: put encodes each value with CacheEntry and
 * saves it as a Base64 string under its key. getAsObject decodes that string, drops an entry whose
 * lifetime is over and deserializes the rest. The entry format and expiry rule are the same as
 * DiskCache's.
 */
package com.telnevio.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

import java.io.File;
import java.io.Serializable;

/**
 * Stores serializable objects, each with a lifetime, in a SharedPreferences file named after the
 * given folder (one preferences file per folder name).
 */
public class SharedPreferenceUtils {

    private static final String TAG = "SharedPreferenceUtils";
    private final SharedPreferences preferences;

    private SharedPreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferenceUtils with(File dir) {
        Context context = BaseApplication.getInstance();
        // Only the folder's last name segment is used, so two folders with the same name share one
        // preferences file; the application instance supplies the context.
        return new SharedPreferenceUtils(context.getSharedPreferences("cache_" + dir.getName(), Context.MODE_PRIVATE));
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            byte[] data = CacheEntry.encode(value, saveTime, System.currentTimeMillis());
            // NO_WRAP here must match the flag used in getAsObject, and commit finishes the write
            // before put returns.
            preferences.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Logger.error(TAG, "put key=" + key + " " + ExceptionUtils.getStackTrace(e));
        }
    }

    /** The stored object, or null when absent, expired (then removed) or unreadable. */
    public Object getAsObject(String key) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            if (CacheEntry.isExpired(data, System.currentTimeMillis())) {
                preferences.edit().remove(key).commit();
                return null;
            }
            return CacheEntry.decode(data);
        } catch (Exception e) {
            Logger.error(TAG, "getAsObject key=" + key + " " + ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
