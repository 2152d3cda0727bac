// Stand-in for org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration (linphone
// 3.x, not served): lists the device's cameras through android.hardware.Camera.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class AndroidCameraConfiguration {

    /** One camera: its id, whether it faces the user, and its mounting orientation. */
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;
        public final int orientation;

        public AndroidCamera(int id, boolean frontFacing, int orientation) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
        }
    }

    @SuppressWarnings("deprecation")
    public static AndroidCamera[] retrieveCameras() {
        List<AndroidCamera> cameras = new ArrayList<>();
        try {
            int n = Camera.getNumberOfCameras();
            for (int i = 0; i < n; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                cameras.add(new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation));
            }
        } catch (RuntimeException e) {
            // no camera service: no cameras
        }
        return cameras.toArray(new AndroidCamera[0]);
    }

}
