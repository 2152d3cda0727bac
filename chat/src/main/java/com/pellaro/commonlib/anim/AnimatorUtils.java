/*
 * Builds a float ObjectAnimator on a view property, applies the optional interpolator and update
 * listener, starts it and returns it so the caller can cancel it or attach more listeners.
 */
package com.pellaro.commonlib.anim;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Property animations.
 */
public class AnimatorUtils {

    public static ObjectAnimator startFloatAnimator(View view, String property, float from, float to, long duration,
                                                    TimeInterpolator interpolator, ValueAnimator.AnimatorUpdateListener listener) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, property, from, to);
        a.setDuration(duration);
        // With a null interpolator the animator keeps its default.
        if (interpolator != null) {
            a.setInterpolator(interpolator);
        }
        if (listener != null) {
            a.addUpdateListener(listener);
        }
        a.start();
        return a;
    }
}
