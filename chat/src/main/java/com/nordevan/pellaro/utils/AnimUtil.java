package com.nordevan.pellaro.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations.
 */
public class AnimUtil {

    /** Shakes the view sideways (wrong code); vibrate also buzzes the device. */
    public static void shake(View view, int duration, boolean vibrate) {
        if (view == null) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(0, 20, 0, 0);
        anim.setInterpolator(new CycleInterpolator(4));
        anim.setDuration(duration);
        view.startAnimation(anim);
        if (vibrate) {
            view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
