/*
 * Handles denial of the storage permission request made through StoragePermissionRunnable: it
 * takes the activity from the runnable, shows PermissionDialog with the storage and microphone
 * text, and logs a warning.
 */
package com.telnevio.weldefen.main.vp.splash;

import android.app.Activity;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;

import java.util.List;

class PermissionDeniedCallback implements com.yanzhenjie.permission.Action<List<String>> {

    final StoragePermissionRunnable runnable;
    PermissionDeniedCallback(StoragePermissionRunnable runnable){
        this.runnable = runnable;
    }

    /**
     * Denial shows the settings dialog with finishActivity true, so either button closes the
     * splash screen.
     */
    @Override
    public void onAction(List<String> data) {
        Logger.log("SplashActivity", "onDenied");
        // The dialog is built on the runnable's activity, the same one the grant path continues
        // from.
        Activity activity = runnable.activity;
        PermissionDialog.show(activity,
                activity.getString(R.string.storage_microphone_space), true);

        Logger.log("SplashActivity",
                "onDenied reject file permission may cause database rw error,so finish Launcher page>warn!");
    }
}
