/*
 * Requests the storage and microphone permission groups plus READ_PHONE_STATE through
 * AndPermission when run. The outcome goes to the granted and denied callbacks, each handed this
 * runnable.
 */
package com.telnevio.weldefen.main.vp.splash;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

class StoragePermissionRunnable implements Runnable {

    final SplashActivity activity;

    StoragePermissionRunnable(SplashActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        String[] permissions = {
                "android.permission.READ_PHONE_STATE"
        };
        PermissionRequest req = AndPermission.with(activity).runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.MICROPHONE,
                        permissions);

        // Callbacks must be registered before start, which begins the request.
        req.onGranted(new PermissionGrantedCallback(this));

        req.onDenied(new PermissionDeniedCallback(this));
        req.start();

    }
}
