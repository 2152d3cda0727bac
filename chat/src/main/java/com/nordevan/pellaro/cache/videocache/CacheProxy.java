/*
 * Lets a remote video play while it is downloaded in the background, and hands out a local file
 * for it on later plays. getProxyUrl starts at most one download per url and returns the url or
 * the local path. The download's progress goes to the listeners that registerCacheListener keeps
 * per url. CACHING marks the running downloads, so that getProxyUrl, isCaching and stopCaching
 * agree on whether a file on disk is still partial.
 */
package com.nordevan.pellaro.cache.videocache;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.filedownloader.ProgressListener;
import com.nordevan.pellaro.helper.CachePathHelper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 边播边缓存：播放远程视频时在后台把它下载到缓存目录，并把缓存进度报告给监听；
 * 已完整缓存的视频直接返回本地文件.
 */
public class CacheProxy {

    /**
     * Subfolder of the app cache dir that holds all cached videos.
     */
    private static final String CACHE_DIR = "video-cache";
    /**
     * Values are CopyOnWriteArrayList, so the download callback can iterate a list while another
     * thread registers a listener.
     */
    private static final Map<String, List<CacheListener>> LISTENERS = new ConcurrentHashMap<>();
    /**
     * Only the keys are read: a url is present from the start of its download until it succeeds,
     * fails or is stopped.
     */
    private static final Map<String, Boolean> CACHING = new ConcurrentHashMap<>();

    private CacheProxy() {
    }

    public interface CacheListener {
        /**
         * @param file              缓存文件
         * @param url               视频地址
         * @param percentsAvailable 已缓存的百分比
         */
        void onCacheAvailable(File file, String url, int percentsAvailable);
    }

    /**
     * getProxyUrl, the progress callback, stopCaching and release all build the path this way,
     * from the same dir and the url.
     */
    private static File getCacheFile(String url) {
        File dir = new File(VanishApplication.getAppContext().getCacheDir(), CACHE_DIR);
        return new File(CachePathHelper.buildFilePath(dir, url, 0));
    }

    /**
     * 播放地址：已缓存时是本地文件路径，否则是原地址（同时开始缓存）.
     */
    public static String getProxyUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        final File file = getCacheFile(url);
        // A file whose url is still in CACHING is a partial download, so the remote url is played
        // instead of it.
        if (file.exists() && !CACHING.containsKey(url)) {
            return file.getAbsolutePath();
        }
        // The check and put keep a second play of the same url from starting a second download
        // while the first runs.
        if (!CACHING.containsKey(url)) {
            CACHING.put(url, Boolean.TRUE);
            DownloadManager.getInstance().download(url, "", file.getAbsolutePath(), 0, new ProgressListener() {
                @Override
                public void onProgress(ProgressData progressData, DownLoadStatus status) {
                    // -1 means "nothing to report", so states other than progress, success or
                    // failure notify nobody.
                    int percent = -1;
                    if (status == DownLoadStatus.ON_PROGRESS && progressData != null && progressData.getmTotalByteLen() > 0) {
                        // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25. The cap at 99
                        // keeps 100 for DECRYPT_SUCCESS alone.
                        percent = (int) (progressData.getmFinishedByteLen() * 100 / progressData.getmTotalByteLen());
                        percent = Math.min(percent, 99);
                    } else if (status == DownLoadStatus.DECRYPT_SUCCESS) {
                        percent = 100;
                        CACHING.remove(url);
                    } else if (status == DownLoadStatus.COMPLETE_ERROR || status == DownLoadStatus.DECRYPT_FAILED) {
                        // A failed download's partial file is deleted, and percent stays -1, so
                        // listeners get no call.
                        file.delete();
                        CACHING.remove(url);
                    }
                    if (percent >= 0) {
                        List<CacheListener> listeners = LISTENERS.get(url);
                        if (listeners != null) {
                            for (CacheListener listener : listeners) {
                                listener.onCacheAvailable(file, url, percent);
                            }
                        }
                    }
                }
            });
        }
        // While caching, the player streams the original url.
        return url;
    }

    public static boolean isCaching(String url) {
        return url != null && CACHING.containsKey(url);
    }

    /**
     * 停止缓存并删除不完整的缓存文件.
     */
    public static void stopCaching(String url) {
        if (url == null) {
            return;
        }
        // The url leaves CACHING before the cancel, so the next getProxyUrl can start a new
        // download.
        CACHING.remove(url);
        DownloadManager.getInstance().cancel(url);
        getCacheFile(url).delete();
    }

    public static void registerCacheListener(String url, CacheListener listener) {
        if (TextUtils.isEmpty(url) || listener == null) {
            return;
        }
        List<CacheListener> listeners = LISTENERS.get(url);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            LISTENERS.put(url, listeners);
        }
        listeners.add(listener);
    }

    /**
     * 释放某个播放地址的监听.
     */
    public static void release(String url) {
        if (url == null) {
            return;
        }
        // Besides the url key itself, any entry whose cache file path equals the argument is
        // removed too, so the local path returned by getProxyUrl also releases the listeners of
        // its remote url.
        LISTENERS.remove(url);
        for (Map.Entry<String, List<CacheListener>> entry : LISTENERS.entrySet()) {
            if (url.equals(getCacheFile(entry.getKey()).getAbsolutePath())) {
                LISTENERS.remove(entry.getKey());
            }
        }
    }
}
