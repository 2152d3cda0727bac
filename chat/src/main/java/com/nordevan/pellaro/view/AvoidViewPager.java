/*
 * A ViewPager that decides interception itself for move events. It records the X position on each
 * down event, then takes over the gesture once horizontal travel from that point reaches a small
 * slop. All other actions are left to ViewPager.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordevan.pellaro.utils.ScreenUtils;

/**
 * 横向滑动距离小于阈值时不拦截事件,交给子View处理
 */
public class AvoidViewPager extends ViewPager {

    private float downX;
    private final float slopDp = 3;
    private int touchSlop;

    public AvoidViewPager(Context context) {
        super(context);
        touchSlop = ScreenUtils.dpToPx(context, slopDp);
    }

    public AvoidViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ScreenUtils.dpToPx(context, slopDp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Vertical travel is ignored. A move with less horizontal travel than touchSlop
            // returns false, so the child keeps the event.
            if (Math.abs(ev.getX() - downX) < touchSlop) {
                return false;
            } else {
                return true;
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
