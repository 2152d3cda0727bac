package com.nordevan.pellaro.manager;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Clears what a user leaves behind: in-memory caches on exit, and cached files on log out.
 */
public class DataCleanManager {

    private static final String TAG = "DataCleanManager";
    private static final DataCleanManager INSTANCE = new DataCleanManager();

    public static DataCleanManager getInstance() {
        return INSTANCE;
    }

    /** Memory caches (exit). */
    public void clean() {
        Context c = VanishApplication.getAppContext();
        if (c == null) {
            return;
        }
        try {
            Glide.get(c).clearMemory();
        } catch (Exception e) {
            LogUtils.w(TAG, "clean: " + e);
        }
        ActivityStack.getInstance().reset(null);
    }

    /** Memory caches, the cached files and the notifications of the user (log out). */
    public void cleanAll() {
        clean();
        Context c = VanishApplication.getAppContext();
        if (c == null) {
            return;
        }
        FileUtils.deleteDir(FileUtils.getCacheDir(c));
        FileUtils.deleteDir(c.getCacheDir());
        NotificationManagerCompat.from(c).cancelAll();
        LogUtils.info(TAG, "cleanAll done");
    }
}
