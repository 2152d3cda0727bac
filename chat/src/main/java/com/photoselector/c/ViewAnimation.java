/*
 * Loads one animation resource when constructed and plays it on views through chained calls. The
 * listener and every start share that single instance.
 */
package com.photoselector.c;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 视图动画工具：载入一个动画资源，get() 取得动画后 start(view) 在视图上播放，setAnimationListener(listener) 设置动画监听.
 */
public class ViewAnimation {

    private Animation animation;

    public ViewAnimation(Context context, int animRes) {
        this.animation = AnimationUtils.loadAnimation(context, animRes);
    }

    /**
     * 设置动画监听
     */
    public ViewAnimation setAnimationListener(Animation.AnimationListener listener) {
        // The listener is set on the shared instance, so it hears every later start and replaces
        // any earlier listener.
        animation.setAnimationListener(listener);
        return this;
    }

    /**
     * 取得动画，随后用 start(view) 播放
     */
    public ViewAnimation get() {
        // Returns the same object, for chaining only.
        return this;
    }

    /**
     * 在视图上播放动画
     */
    public ViewAnimation start(View view) {
        // The view must not be null.
        view.startAnimation(animation);
        return this;
    }
}
