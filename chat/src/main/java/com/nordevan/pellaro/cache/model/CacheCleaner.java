package com.nordevan.pellaro.cache.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.model.UserAccount;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Keeps the data-migration state (an account's data moved from the older app) and clears the
 * caches a user leaves behind.
 */
public class CacheCleaner {

    private static final String TAG = "CacheCleaner";
    private static final String PREFS = "cache_cleaner";
    /** Cached files older than this are removed by {@link #checkClean}. */
    private static final long MAX_CACHE_AGE = 7L * 24 * 3600 * 1000;

    private static SharedPreferences sp(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------ migration state

    /** 0 none, 1 data waits to be moved, 2 moved. */
    public static int getMigrationState() {
        return sp(null).getInt("migration_state", 0);
    }

    public static int getState() {
        return getMigrationState();
    }

    /** Step of a running migration: 1 started, 2 data zipped, 3 done / skipped. */
    public static int getMigrationStep() {
        return sp(null).getInt("migration_step", 0);
    }

    public static void setMigrationStep(int step) {
        sp(null).edit().putInt("migration_step", step).apply();
        if (step == 3) {
            sp(null).edit().putString("migrated_user", SessionConfig.getUserCode(VanishApplication.getAppContext())).apply();
        }
    }

    public static void setMigrationSkipped(Context context, boolean skipped) {
        sp(context).edit().putBoolean("migration_skipped", skipped).apply();
    }

    public static void setImportPending(Context context, boolean pending) {
        sp(context).edit().putBoolean("import_pending", pending).apply();
    }

    public static String getMigratedUserCode() {
        return sp(null).getString("migrated_user", "");
    }

    public static String getLoginUserCode() {
        return SessionConfig.getUserCode(VanishApplication.getAppContext());
    }

    /** The account last used on this device (for the welcome page). */
    public static UserAccount getCachedAccount() {
        Context c = VanishApplication.getAppContext();
        String code = SessionConfig.getUserCode(c);
        String account = SessionConfig.getAccount(c);
        if ((code == null || code.isEmpty()) && (account == null || account.isEmpty())) {
            return null;
        }
        UserAccount ua = new UserAccount();
        ua.setUserCode(code);
        ua.setUserAccount(account);
        ua.setIsVip(1);
        return ua;
    }

    // ------------------------------------------------------------ cleaning

    /** Removes cached files older than a week (force: now, else at most once a day). */
    public static void checkClean(Context context, boolean force) {
        long now = System.currentTimeMillis();
        long last = sp(context).getLong("last_clean", 0L);
        if (!force && now - last < 24L * 3600 * 1000) {
            return;
        }
        sp(context).edit().putLong("last_clean", now).apply();
        final java.io.File dir = FileUtils.getCacheDir(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int n = deleteOld(dir, System.currentTimeMillis() - MAX_CACHE_AGE);
                LogUtils.d(TAG, "checkClean removed " + n + " files");
            }
        }, "cache-clean").start();
    }

    private static int deleteOld(java.io.File dir, long before) {
        int n = 0;
        java.io.File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (java.io.File f : files) {
            if (f.isDirectory()) {
                n += deleteOld(f, before);
            } else if (f.lastModified() < before && f.delete()) {
                n++;
            }
        }
        return n;
    }

    /** Clears the cache folder (debug tool). */
    public static void clear(Context context) {
        FileUtils.deleteDir(FileUtils.getCacheDir(context));
        sp(context).edit().remove("last_clean").apply();
    }

    /** A changed server state (e.g. VPN switched) invalidates the user's cached files once. */
    public static void clearUserCache(Context context, String userCode, int state) {
        String key = "user_state_" + userCode;
        int old = sp(context).getInt(key, state);
        sp(context).edit().putInt(key, state).apply();
        if (old != state) {
            clear(context);
        }
    }
}
