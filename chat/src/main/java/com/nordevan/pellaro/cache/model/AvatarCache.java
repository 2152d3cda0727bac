/*
 * Keeps avatar URLs under prefixed keys ("u_" users, "h_" names, "g_" groups) in one private
 * preferences file. An in-memory map sits in front of the preferences: read fills it on first
 * lookup, and write updates both. The public methods only add a prefix and call read or write.
 * getAvatarPath prefers a downloaded file over the stored URL.
 */
package com.nordevan.pellaro.cache.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.AvatarUrlUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Avatar URLs of users and groups by code (memory and SharedPreferences), and the local file a
 * downloaded avatar is kept in.
 */
public class AvatarCache {

    private static final String PREFS = "avatar_cache";
    private static final ConcurrentHashMap<String, String> MEMORY = new ConcurrentHashMap<>();

    private static SharedPreferences sp() {
        Context c = VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An empty key gives "" without touching memory or preferences. On a miss, the stored value is
     * cached in memory, or "" when absent, so later reads of that key skip preferences.
     */
    private static String read(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String v = MEMORY.get(key);
        if (v == null) {
            v = sp().getString(key, "");
            MEMORY.put(key, v);
        }
        return v;
    }

    private static void write(String key, String url) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null URL is kept as "", so the getters never return null for a known key.
        String v = url == null ? "" : url;
        MEMORY.put(key, v);
        // MEMORY is updated before the asynchronous apply, so reads in this process see the new
        // value at once.
        sp().edit().putString(key, v).apply();
    }

    /** File-name safe form of a code. */
    public static String encode(String code) {
        if (code == null) {
            return "";
        }
        // URL-safe alphabet with no padding or line breaks gives a string usable as a file name.
        return Base64.encodeToString(code.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    // ------------------------------------------------------------ users

    public static void put(String code, String url) {
        // The prefix keeps the key non-empty, so a null code is stored under "u_null".
        write("u_" + code, url);
    }

    public static void saveAvatar(String code, String url) {
        // Stores the URL after AvatarUrlUtil.getFullUrl, whereas saveAvatarUrl stores it as given.
        put(code, AvatarUrlUtil.getFullUrl(url));
    }

    public static void saveAvatarUrl(String code, String url) {
        put(code, url);
    }

    public static String get(String code) {
        return read("u_" + code);
    }

    public static String getAvatarUrl(String code) {
        return get(code);
    }

    public static String getUserAvatar(String code) {
        return get(code);
    }

    /** Local file of the user's downloaded avatar (may not exist yet). */
    public static File getAvatarFile(String code) {
        Context c = VanishApplication.getAppContext();
        File dir = new File(c.getCacheDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, encode(code) + ".jpg");
    }

    /** The avatar to show: the local file when downloaded, else the URL. */
    public static String getAvatarPath(String code) {
        File f = getAvatarFile(code);
        // A zero-length file counts as not downloaded, so the stored URL is returned instead.
        if (f.isFile() && f.length() > 0) {
            return f.getAbsolutePath();
        }
        return get(code);
    }

    // ------------------------------------------------------------ by name (head images)

    public static void setHead(String name, String url) {
        write("h_" + name, url);
    }

    public static String getHead(String name) {
        return read("h_" + name);
    }

    // ------------------------------------------------------------ groups

    public static void putGroup(String groupId, String url) {
        write("g_" + groupId, url);
    }

    public static String getGroupAvatar(String groupId) {
        return read("g_" + groupId);
    }

    public static String getGroupHeadUrl(String groupId) {
        return getGroupAvatar(groupId);
    }
}
