/*
 * A started service that records its running instance in a static field, registers the screen
 * on/off receiver when created, and on each start command takes the CoreHolder singleton if
 * SessionConfig reports a login. isRunning and getInstance expose the instance from onCreate until
 * onDestroy. onDestroy destroys the held CoreHolder, unregisters the receiver and clears the
 * instance.
 */
package com.nordevan.pellaro.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.receiver.ScreenOnOffReceiver;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 启动通话控制器的 service
 */
public class VanishService extends Service {

    private static VanishService instance;

    private CoreHolder vanishController;

    /**
     * 启动service
     */
    public static void start(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, VanishService.class);
        context.startService(intent);
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static VanishService getInstance() {
        if (VanishService.isRunning()) {
            return instance;
        }

        // Throws rather than returning null, so callers outside the service's lifetime should
        // check isRunning first.
        throw new RuntimeException("VanishService not instantiated yet");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.info("VanishService", "onCreate");
        super.onCreate();
        // Set before registering the receiver, so getInstance works from this point on.
        instance = this;
        ScreenOnOffReceiver.getInstance().registerScreenReceiver(this);
        LogUtils.info("VanishService", "VanishService onCreate success");
    }

    @Override
    public void onDestroy() {
        LogUtils.info("VanishService", "linphoneService onDestroy");
        super.onDestroy();
        // Null when every start command ran without a login, in which case there is nothing to
        // destroy.
        if (vanishController != null) {
            vanishController.destroy();
        }
        stopForeground(true);
        ScreenOnOffReceiver.getInstance().unregisterScreenReceiver(this);
        instance = null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info("VanishService", "onStartCommand");
        if (SessionConfig.isLoggedIn(this)) {
            vanishController = CoreHolder.getInstance();
        } else {
            LogUtils.warn("VanishService", "onStartCommand:not login!");
        }
        // Sticky restarts may deliver a null intent; this method does not read the intent, so it
        // checks the login again on each restart.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtils.info("VanishService", "onTaskRemoved");
    }

}
