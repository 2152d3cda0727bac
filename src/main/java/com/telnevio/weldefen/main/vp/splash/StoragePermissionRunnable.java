package com.telnevio.weldefen.main.vp.splash;

import com.yanzhenjie.permission.e.i;
import com.yanzhenjie.permission.e.j;

class StoragePermissionRunnable implements Runnable {

    final SplashActivity activity;

    StoragePermissionRunnable(SplashActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only READ_PHONE_STATE is requested. Grant and denial each go to their own callback.
        String[] permissions = {
                "android.permission.READ_PHONE_STATE"
        };
        j req = com.yanzhenjie.permission.b_2.a(activity).a()
                .a(i.k, i.e,
                        permissions);

        req.a(new PermissionGrantedCallback(this));

        req.b(new PermissionDeniedCallback(this));
        // Both callbacks are registered before start.
        req.start();

    }
}
