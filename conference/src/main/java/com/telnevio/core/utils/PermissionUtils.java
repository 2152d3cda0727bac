/*
 * Sends a runtime permission request through AndPermission and passes its granted or denied answer
 * to a PermissionCallback, logging the list of denied permissions.
 */
package com.telnevio.core.utils;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Asks for runtime permissions and reports the answer.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Requests the given permissions (already granted ones answer at once). */
    public static void request(Activity activity, String[] permissions, final PermissionCallback callback) {
        // The request is built step by step and only sent by start(). The activity gives the
        // context in which the system dialog is shown.
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> granted) {
                        // A null callback is allowed: the answer is then dropped, though a denial
                        // is still logged.
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> denied) {
                        Logger.warn("PermissionUtils", "denied " + denied);
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                })
                .start();
    }
}
