/*
 * On each start command, checks that a user is logged in, starts VanishService if it is not
 * running and, when the intent asks, syncs data.
 */
package com.nordevan.pellaro.keepalive.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Keeps the message service alive while a user is logged in: each start makes sure VanishService
 * runs and, when asked, pulls the data that waits on the server.
 */
public class KeepPushService extends Service {

    private static final String TAG = "KeepPushService";
    private static final String EXTRA_SYNC = "sync";

    public static void start(Context context, boolean sync) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KeepPushService.class);
        intent.putExtra(EXTRA_SYNC, sync);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "start: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!SessionConfig.isLoggedIn(this)) {
            stopSelf();
            // With no login the service stops itself, and START_NOT_STICKY keeps the system from
            // restarting it.
            return START_NOT_STICKY;
        }
        if (!VanishService.isRunning()) {
            VanishService.start(this);
        }
        // After a START_STICKY restart the intent may be null, so no sync runs then.
        if (intent != null && intent.getBooleanExtra(EXTRA_SYNC, false)) {
            DataSyncHelper.syncData(this);
        }
        return START_STICKY;
    }
}
