/*
 * Static path-named wrappers that pass URL lookups, stores and removals to the inherited
 * videocache store.
 */
package com.nordevan.pellaro.cache.local;

/**
 * 已下载文件的索引：下载地址 -> 本地路径.
 */
public class CacheStore extends com.nordevan.pellaro.cache.videocache.CacheStore {

    /**
     * Private, so the class is used only through its static methods.
     */
    private CacheStore() {
    }

    public static String getPath(String url) {
        return getCachedPath(url);
    }

    public static void putPath(String url, String path) {
        put(url, path);
    }

    public static void removePath(String url) {
        remove(url);
    }
}
