/*
 * startUpdate runs DatabaseManager.upgrade on a single background thread and reports through a
 * main-thread Handler. It reports progress 10 before the upgrade. Afterwards it reports progress
 * 100 and success, or failure if upgrade throws a RuntimeException. On success, the session's
 * update state is set to false before success is reported. A call made while the worker is still
 * alive is ignored. The two static helpers need no instance: one decides whether to open the
 * update screen, and the other starts a data sync.
 */
package com.nordevan.pellaro.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.activity.update.UpdateDbActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Brings the logged-in account's local database to this build's schema. BaseActivity asks
 * {@link #startUpdateIfNeed(Activity)} on its screens; when the stored version is older, the
 * update screen runs {@link #startUpdate(Context)}.
 */
public class DbUpdatePresenter {

    private static final String TAG = "DbUpdatePresenter";

    /** Progress of an update. */
    public interface DbUpdateCallback {
        void onUpdateSuccess();

        void onUpdateProgress(int progress);

        void onUpdateFailed();
    }

    /**
     * Every callback call is posted here, so the view is only touched on the main thread even
     * though the work runs on the worker.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read inside the posted runnables when they run. After destroy() sets it to null, any reports
     * still queued do nothing.
     */
    private DbUpdateCallback callback;
    /**
     * The last thread started. It is kept so a second start is refused while this one is still
     * alive.
     */
    private Thread worker;

    public DbUpdatePresenter(DbUpdateCallback callback) {
        this.callback = callback;
    }

    /** True (and the update screen opened) when the account's data is older than the schema. */
    public static boolean startUpdateIfNeed(Activity activity) {
        // Skips the check on the update screen itself, which would otherwise start itself again.
        // Also skips it when no one is logged in.
        if (activity == null || activity instanceof UpdateDbActivity || !SessionConfig.isLoggedIn(activity)) {
            return false;
        }
        boolean need = DatabaseManager.isUpgradeNeeded(activity);
        if (need) {
            LogUtils.info(TAG, "database older than the schema: open the update screen");
            ActivityUtils.startActivity(activity, UpdateDbActivity.class);
        }
        return need;
    }

    /** After unlocking: pull what arrived while the app was locked. */
    public static void refresh(Context context) {
        DataSyncHelper.syncData(context);
    }

    public void startUpdate(final Context context) {
        // A second call while the thread runs returns at once, so this presenter never runs two
        // upgrades at the same time. Once the thread has ended, a new call starts a fresh one, for
        // example a retry after a failure.
        if (worker != null && worker.isAlive()) {
            return;
        }
        // The application context is captured so the thread holds no reference to an Activity that
        // might be destroyed during the upgrade.
        final Context app = context.getApplicationContext();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                progress(10);
                try {
                    DatabaseManager.upgrade(app);
                    progress(100);
                    // This is reached only after upgrade returns, so a failed upgrade leaves the
                    // stored state as it was.
                    SessionConfig.setUpdateDbState(app, false);
                    post(true);
                } catch (RuntimeException e) {
                    LogUtils.e(TAG, "upgrade failed: " + e);
                    post(false);
                }
            }
        }, "db-update");
        worker.start();
    }

    /**
     * The callback is read when the runnable runs, not when it is posted, so a destroy() in
     * between suppresses the report.
     */
    private void progress(final int value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onUpdateProgress(value);
                }
            }
        });
    }

    /**
     * One runnable reports the final outcome, success or failure. Like progress(), it reads the
     * callback at run time.
     */
    private void post(final boolean ok) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onUpdateSuccess();
                } else {
                    callback.onUpdateFailed();
                }
            }
        });
    }

    public void destroy() {
        callback = null;
    }
}
