/*
 * A ViewPager that takes a gesture from its children once the finger has moved horizontally by the
 * touch slop. DOWN records x and still reaches the base class, MOVE is decided here alone, and
 * other actions go to the base class.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordevan.pellaro.utils.ScreenUtils;

/**
 * 修复ViewPager事件冲突。
 */
public class FixEventConflictViewPager extends ViewPager {

    private float lastTouchX;
    private int touchSlop;
    /**
     * Converted to pixels once in each constructor and kept in touchSlop.
     */
    private final float dpThreshold = 3;

    public FixEventConflictViewPager(Context context) {
        super(context);
        touchSlop = ScreenUtils.dp2px(context, dpThreshold);
    }

    public FixEventConflictViewPager(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        touchSlop = ScreenUtils.dp2px(context, dpThreshold);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            lastTouchX = event.getX();
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            float currentTouchX = event.getX();
            float xDiff = Math.abs(currentTouchX - lastTouchX);
            // Intercepts when the horizontal distance from DOWN reaches touchSlop; with a slop of
            // 9 px, 8 px stays with the child and 9 px is taken. Vertical travel is ignored.
            return !(xDiff < touchSlop);
        }
        return super.onInterceptTouchEvent(event);
    }

}
