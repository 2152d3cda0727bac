package com.telnevio.core.cache;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * Stores serializable objects in files of one directory, one file per key, each with a lifetime.
 */
public class DiskCache {

    private static final String TAG = "DiskCache";
    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static DiskCache get(File dir) {
        return new DiskCache(dir);
    }

    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /** Writes value under key for saveTime seconds (see CacheEntry for how the int is read). */
    public synchronized void put(String key, Serializable value, int saveTime) {
        File file = fileOf(key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CacheEntry.encode(value, saveTime, System.currentTimeMillis()));
        } catch (Exception e) {
            Logger.error(TAG, "put key=" + key + " " + ExceptionUtils.getStackTrace(e));
            file.delete();
        }
    }

    /** The stored object, or null when absent, expired (then deleted) or unreadable. */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (CacheEntry.isExpired(data, System.currentTimeMillis())) {
                file.delete();
                return null;
            }
            return CacheEntry.decode(data);
        } catch (Exception e) {
            Logger.error(TAG, "getAsObject key=" + key + " " + ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
