/*
 * Stores and reads the Servers object in a disk cache under the application's cache directory. The
 * key joins a fixed prefix with the environment name from DebugConfig, and the same string names
 * the subdirectory. Each environment therefore keeps its own separate entry.
 */
package com.telnevio.weldefen.main.data.serverinfo;

import android.content.Context;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.cache.DiskCache;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.DirectoryUtils;

import java.io.File;

/**
 * 服务器配置地址缓存
 */
public class ServersCache {

    private static final String KEY_SERVERS = "server_info_";

    public static ServersConfig.Servers load() {
        Object object = DiskCache.get(getCacheDirectory()).getAsObject(getCacheKey());
        // Returns null when nothing is stored under the key or the stored object is of another
        // type.
        return object != null && object instanceof ServersConfig.Servers ? (ServersConfig.Servers) object : null;
    }

    public static void save(ServersConfig.Servers servers) {
        DiskCache.get(getCacheDirectory()).put(getCacheKey(), servers, -1141367296);
    }

    private static File getDirectory(Context context) {
        // The subdirectory is created on every access if it does not exist yet.
        File dir = new File(DirectoryUtils.getCacheDir(context), File.separator + getCacheKey());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getCacheDirectory() {
        return getDirectory(BaseApplication.getInstance());
    }

    private static String getCacheKey() {
        return KEY_SERVERS + DebugConfig.getEnv();
    }
}
