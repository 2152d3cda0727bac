package com.photoselector.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Short fade animations for bars that are swapped in and out.
 */
public class AnimationHelper {

    private static final long DURATION = 200L;

    private static Animation fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation getShowAnimation() {
        return fade(0f, 1f);
    }

    public static Animation getHideAnimation() {
        return fade(1f, 0f);
    }

    public static Animation createShowAnimation() {
        return getShowAnimation();
    }

    public static Animation createHideAnimation() {
        return getHideAnimation();
    }
}
