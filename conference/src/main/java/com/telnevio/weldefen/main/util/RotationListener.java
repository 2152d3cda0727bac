/*
 * Turns the raw angles from OrientationEventListener into one of four screen rotations and tells a
 * registered listener when that rotation changes. Angles near 0, 90, 180 and 270 snap to those
 * values, angles between the bands keep the last rotation, and an unknown orientation resets it to
 * -1 without notifying.
 */
package com.telnevio.weldefen.main.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.OrientationEventListener;

/*
* 屏幕方向监听
* */
public class RotationListener extends OrientationEventListener {
    private Activity activity;

    /**
     * Last snapped rotation in degrees, or -1 while none is known.
     */
    private int rotation = -1;
    private OnRotationListener listener;

    public RotationListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setOnRotationListener(OnRotationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int oldRotation = rotation;
        if (orientation == ORIENTATION_UNKNOWN) {
            rotation = -1;
            return;
        }
        // Angles within 10 degrees of 0 count as 0. For example, 95 snaps to 90, while 120 falls
        // in no band and leaves the rotation as it was.
        if ((orientation <= 350 && orientation >= 10)) {
            if (orientation > 80 && orientation < 100) {
                rotation = 90;
            } else if (orientation > 170 && orientation < 190) {
                rotation = 180;
            } else if (orientation > 260 && orientation < 280) {
                rotation = 270;
            }
        } else {
            rotation = 0;
        }
        try {
            // With auto-rotate off, the new value is stored but not reported, so later changes are
            // compared against it. A missing setting is logged and treated as enabled.
            int flag = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (flag == 0) {
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (oldRotation != rotation) {
            if (listener != null) {
                listener.onRotationChanged(rotation);
            }
        }
    }

    public interface OnRotationListener {
        public void onRotationChanged(int rotation);
    }
}
