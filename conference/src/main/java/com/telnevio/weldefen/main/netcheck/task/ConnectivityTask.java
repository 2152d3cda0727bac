/*
 * Check that reads whether the device has a network connection and exposes the result through
 * isConnected().
 */
package com.telnevio.weldefen.main.netcheck.task;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.NetworkUtils;
import com.telnevio.weldefen.main.netcheck.CheckStateListener;
import com.telnevio.weldefen.main.netcheck.CheckTask;

public class ConnectivityTask extends CheckTask {

    private boolean connected=false;
    public ConnectivityTask(CheckStateListener taskListener) {
        super(taskListener);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void execute() {
        super.execute();
        connected= NetworkUtils.isConnected();
        // success is passed on as the abort flag, so with no connection the whole check ends,
        // while a connected device moves on.
        success=!connected;
        setChecked(true);
    }

    public boolean isConnected(){
        return connected;
    }
}
