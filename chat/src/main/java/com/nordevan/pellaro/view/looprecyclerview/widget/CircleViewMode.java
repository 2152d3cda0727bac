/*
 * Shrinks and fades a child by its distance from the list's center, down to 70% size and 40%
 * opacity at half the list width away or farther.
 */
package com.nordevan.pellaro.view.looprecyclerview.widget;

import android.view.View;

/**
 * 循环列表的显示方式：离中心越远的项越小越淡.
 */
public class CircleViewMode {

    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.4f;

    /**
     * @param child  列表项
     * @param center 列表中心的x坐标
     * @param width  列表宽度
     */
    public void applyToView(View child, float center, int width) {
        if (width <= 0) {
            return;
        }
        float childCenter = (child.getLeft() + child.getRight()) / 2f;
        // fraction is 0 at the center and reaches 1 at half the width; with width 1000 and a child
        // centered at 750 it is 0.5, giving scale 0.85 and alpha 0.7.
        float fraction = Math.min(1f, Math.abs(childCenter - center) / (width / 2f));
        float scale = 1f - (1f - MIN_SCALE) * fraction;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(1f - (1f - MIN_ALPHA) * fraction);
    }
}
