/*
 * A foreground service whose own lifecycle calls put it into and out of the foreground. onCreate
 * and each onStartCommand hand it to InConfServiceHandler.setForeground, and onDestroy removes the
 * foreground state together with its notification.
 */
package com.telnevio.weldefen.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnevio.core.utils.Logger;

/**
 * 会议中前台服务：会议页面打开期间保持进程在前台，并显示"会议进行中"通知，点击返回会议页面。
 * Started and stopped by InConfServiceHandler from InConfMainActivity.
 */
public class InConferenceService extends Service {
    private static final String TAG = "InConferenceService";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        InConfServiceHandler.setForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        // startForegroundService requires startForeground for every start request.
        InConfServiceHandler.setForeground(this);
        // If the system kills the process, the service is not restarted until it is started again
        // explicitly.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        stopForeground(true);
        super.onDestroy();
    }
}
