/*
 * Stores and reads avatar URLs by code through AvatarCache, skipping writes with an empty code or
 * URL; reads pass the code through unchecked.
 */
package com.nordevan.pellaro.manager;

import android.text.TextUtils;

import com.nordevan.pellaro.cache.model.AvatarCache;

/**
 * 群头像地址的缓存（内存 + SharedPreferences，见 {@link AvatarCache}）.
 */
public class AvatarCacheManager {

    /**
     * 记下群（或用户）的头像地址；地址为空时不覆盖已有的.
     */
    public static void cacheAvatar(String code, String url) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(url)) {
            return;
        }
        AvatarCache.putGroup(code, url);
    }

    public static String getAvatar(String code) {
        return AvatarCache.getGroupAvatar(code);
    }
}
