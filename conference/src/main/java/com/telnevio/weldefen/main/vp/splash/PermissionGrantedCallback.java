/*
 * Handles the grant of the storage permission request made through StoragePermissionRunnable: it
 * logs, then hands control back to the runnable's activity.
 */
package com.telnevio.weldefen.main.vp.splash;

import com.telnevio.core.utils.Logger;

import java.util.List;

class PermissionGrantedCallback implements com.yanzhenjie.permission.Action<List<String>> {

    /**
     * Kept so the callback reaches the activity that asked for the permission.
     */
    final StoragePermissionRunnable runnable;

    PermissionGrantedCallback(StoragePermissionRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void onAction(List<String> data) {
        Logger.log("SplashActivity", "onGranted");
        // Continues to the home screen; the splash finishes itself there.
        runnable.activity.onStoragePermissionGranted();
    }
}
