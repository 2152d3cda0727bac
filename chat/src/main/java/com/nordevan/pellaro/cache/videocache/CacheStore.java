/*
 * Keeps a private preferences file that maps a video url to a local file path. A lookup of an
 * empty url returns null. An empty url or path is neither stored nor removed. Writes use apply, so
 * they reach disk asynchronously.
 */
package com.nordevan.pellaro.cache.videocache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;

/**
 * 已完整缓存的视频的索引：视频地址 -> 本地文件路径（保存在偏好设置中）.
 */
public class CacheStore {

    private static final String PREF_NAME = "video_cache";

    protected CacheStore() {
    }

    private static SharedPreferences prefs() {
        return VanishApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getCachedPath(String url) {
        return TextUtils.isEmpty(url) ? null : prefs().getString(url, null);
    }

    public static void put(String url, String path) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            prefs().edit().putString(url, path).apply();
        }
    }

    public static void remove(String url) {
        if (!TextUtils.isEmpty(url)) {
            prefs().edit().remove(url).apply();
        }
    }
}
