package com.photoselector.c;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 视图动画工具：载入一个动画资源，a() 取得动画后 a(view) 在视图上播放，a(listener) 设置动画监听.
 */
public class a_2 {

    private Animation animation;

    public a_2(Context context, int animRes) {
        this.animation = AnimationUtils.loadAnimation(context, animRes);
    }

    /**
     * 设置动画监听
     */
    public a_2 a(Animation.AnimationListener listener) {
        animation.setAnimationListener(listener);
        return this;
    }

    /**
     * 取得动画，随后用 a(view) 播放
     */
    public a_2 a() {
        return this;
    }

    /**
     * 在视图上播放动画
     */
    public a_2 a(View view) {
        view.startAnimation(animation);
        return this;
    }
}
