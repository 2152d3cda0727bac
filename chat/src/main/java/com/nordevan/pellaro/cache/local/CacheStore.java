package com.nordevan.pellaro.cache.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;

/**
 * 已下载文件的索引：下载地址 -> 本地路径（保存在偏好设置中）.
 */
public class CacheStore {

    private static final String PREF_NAME = "local_file_cache";

    private CacheStore() {
    }

    private static SharedPreferences prefs() {
        return VanishApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPath(String url) {
        return TextUtils.isEmpty(url) ? null : prefs().getString(url, null);
    }

    public static void putPath(String url, String path) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            prefs().edit().putString(url, path).apply();
        }
    }

    public static void removePath(String url) {
        if (!TextUtils.isEmpty(url)) {
            prefs().edit().remove(url).apply();
        }
    }
}
