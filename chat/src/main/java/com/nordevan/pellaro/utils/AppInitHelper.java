/*
 * Runs start-up work when constructed. Using the application context, it initializes analytics,
 * starts CallNotifier, registers ConnectionChangeReceiver, marks the session as initialized and
 * logs the device id.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.CallNotifier;
import com.nordevan.pellaro.receiver.ConnectionChangeReceiver;

/**
 * The Application's delayed start-up work: analytics, notification channels, network watch.
 */
public class AppInitHelper {

    private static final String TAG = "AppInitHelper";

    public AppInitHelper(Context context) {
        Context app = context.getApplicationContext();
        AnalyticsUtils.init(app);
        CallNotifier.start();
        ConnectionChangeReceiver.register(app);
        SessionConfig.setInitialized(app, true);
        LogUtils.info(TAG, "app initialized, device " + DeviceUtils.getDeviceId(app));
    }
}
