package com.nordevan.pellaro.manager;

import android.content.Context;

import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.RegisterManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;

/**
 * Start / stop of the call layer for the logged-in account (the SIP core and its registration).
 */
public class CallManager {

    private static final String TAG = "manager.CallManager";
    private static final CallManager INSTANCE = new CallManager();

    private boolean started;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void markStarted() {
        started = true;
    }

    public void init(Context context) {
        LogUtils.d(TAG, "init");
        CoreHolder.getInstance().start();
        markStarted();
    }

    public void register(Context context) {
        CoreHolder.getInstance().start();
        markStarted();
    }

    public void reconnect(Context context) {
        CoreHolder h = CoreHolder.getInstance();
        if (CoreHolder.getCore() == null) {
            h.start();
        } else {
            // The network as the system sees it now, which its broadcast may not have told yet.
            CoreHolder.getCore().setNetworkReachable(NetworkUtils.isNetworkConnected(context));
            h.register();
        }
    }

    public void unregister() {
        RegisterManager.getInstance().unregister();
    }

    public void unRegister() {
        unregister();
    }

    /** Stops the core; the next login starts it again. */
    public synchronized void release() {
        RegisterManager.getInstance().disconnect();
        started = false;
    }

    public void reset() {
        release();
    }
}
