/*
 * A WebView for use inside a scrolling container that keeps its grandparent from intercepting
 * touches while the page itself can still scroll vertically. onOverScrolled records whether the
 * last vertical scroll hit a limit. During a move the grandparent may intercept only once that
 * flag is set, and on release or cancel interception is allowed again.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {


    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the last onOverScrolled clamped Y, meaning the page is at its top or bottom; it is
     * reset on each down.
     */
    private boolean clampedY = false;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        this.clampedY = clampedY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch ( android.support.v4.view.MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        clampedY =false;
                        // Needs at least two ancestors, or getParent() returns null and this
                        // throws. Each down starts with the page owning the gesture.
                        getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // For example, a drag in mid-page leaves clampedY false, so interception
                        // stays blocked; once the page hits its edge, clampedY turns true and the
                        // outer container can take the drag.
                        getParent().getParent().requestDisallowInterceptTouchEvent(!clampedY);
                        //只在未滑动到底的情况下禁止父控件拦截
                        break;
                    default:
                        // Up, and cancel via the masked check, let the grandparent intercept
                        // again.
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
            default:
                // Other actions, such as a second finger, keep the grandparent from intercepting.
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.onTouchEvent(event);
    }

}
