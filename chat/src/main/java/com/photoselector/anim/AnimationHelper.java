/*
 * Plays view animations. An instance loads one animation resource and plays it on views, creating
 * it on first use. The static methods return a new 200 ms alpha fade for each call.
 */
package com.photoselector.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 视图动画的小工具：create() 从资源新建一个动画，start(view) 在视图上播放；以及换入换出栏目的短淡入淡出动画.
 */
public class AnimationHelper {

    private final Context context;
    private final int animResId;
    /**
     * Set by create and reused by each start until create is called again.
     */
    private Animation animation;

    public AnimationHelper(Context context, int animResId) {
        this.context = context;
        this.animResId = animResId;
    }

    /**
     * 新建动画（每次调用都是新的实例）.
     */
    public AnimationHelper create() {
        animation = AnimationUtils.loadAnimation(context, animResId);
        return this;
    }

    public void start(View view) {
        if (view == null) {
            return;
        }
        if (animation == null) {
            // Created lazily only when create was never called, so repeated starts share one
            // instance.
            create();
        }
        view.startAnimation(animation);
    }

    /**
     * Duration in milliseconds of both the show and the hide fades.
     */
    private static final long FADE_DURATION = 200L;

    private static Animation fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_DURATION);
        return animation;
    }

    public static Animation getShowAnimation() {
        return fade(0f, 1f);
    }

    public static Animation getHideAnimation() {
        return fade(1f, 0f);
    }

    /**
     * Same as getShowAnimation, returning a new instance.
     */
    public static Animation createShowAnimation() {
        return getShowAnimation();
    }

    public static Animation createHideAnimation() {
        return getHideAnimation();
    }
}
