/*
 * Tests for a usable camera by opening the default one and releasing it straight away.
 */
package com.nordevan.pellaro.utils;

import android.hardware.Camera;

/**
 * Camera availability on old systems (before runtime permissions).
 */
public class CameraUtil {

    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                // Releasing in finally frees the camera for other users even when the check
                // succeeds.
                camera.release();
            }
        }
    }

    public static boolean isCameraAvailable() {
        return isCameraCanUse();
    }
}
