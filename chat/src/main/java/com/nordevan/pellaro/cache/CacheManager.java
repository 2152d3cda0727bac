/*
 * Stores Serializable values on disk in a cache folder, one file per key, behind a single shared
 * instance. Each file holds an expiry time followed by the value. put and get both go through the
 * hashed file name, and both are synchronized on the instance so they do not interleave. An
 * expired file is deleted the first time it is read.
 */
package com.nordevan.pellaro.cache;

import android.content.Context;

import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * A small disk cache of Serializable objects under the app's cache folder, each kept for a given number of
 * seconds.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    private static CacheManager instance;
    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "object_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The first caller's context fixes the folder. Its application context is used whenever one
     * exists.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file name is the lowercase hex MD5 of the key's UTF-8 bytes, 32 characters long. If
     * hashing fails, the key's hashCode is used instead.
     */
    private File file(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return new File(dir, sb.toString());
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    /** Keeps value under key for saveTime seconds. */
    public synchronized void put(String key, Serializable value, int saveTime) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // A saveTime of 0 or less stores Long.MAX_VALUE, so the value never expires. Otherwise
            // 60 becomes now + 60000 ms. Multiplying by 1000L keeps the product in long range.
            out.writeLong(saveTime <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTime * 1000L);
            out.writeObject(value);
        } catch (Exception e) {
            LogUtils.e(TAG, "put " + key + ": " + e);
        }
    }

    /** The value kept under key, or null when none or expired. */
    public synchronized Object get(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            long expiry = in.readLong();
            // An expired entry is deleted from disk on this read, so it costs nothing later.
            if (System.currentTimeMillis() > expiry) {
                f.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            LogUtils.e(TAG, "get " + key + ": " + e);
            return null;
        }
    }
}
