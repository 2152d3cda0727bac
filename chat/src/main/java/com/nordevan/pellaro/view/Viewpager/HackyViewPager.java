/*
 * A ViewPager whose paging can be switched off: when scrollable is false, it neither intercepts
 * touches nor pages, and otherwise it defers to ViewPager.
 */
package com.nordevan.pellaro.view.Viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    private boolean scrollable = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When not scrollable, the pager does not intercept, so events reach the child views.
            if(!scrollable){
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e){
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!scrollable){
            // Returning true consumes the event without passing it to ViewPager, so no drag or
            // page change happens.
            return true;
        }
        return super.onTouchEvent(ev);
    }
    /**
     * @Description 设置ViewPager是否可以滑动
     * @param scrollable 是否可以滑动
     */
    public void setScrollable(boolean scrollable){
        this.scrollable = scrollable;
    }
}
