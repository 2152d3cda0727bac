/*
 * A row that slides its content left to show a menu. Layout puts the first child across the full
 * width and the others to its right, adding their widths into menuWidth. A horizontal drag past
 * the touch slop is intercepted, and the row follows the finger through scrollTo within 0 to
 * menuWidth. On release it snaps open or closed. The open flag records the snapped state, and the
 * next drag starts from it.
 */
package com.pellaro.commonlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that swipes left to show its menu (the children after the first one, laid out to the
 * right of the content).
 */
public class SwipeMenuLayout extends FrameLayout {

    private float downX;
    private int menuWidth;
    private boolean open;
    private final int touchSlop;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int x = 0;
        // Reset on each layout, so the menu width always matches the current children.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // The content child takes the row width whatever its measured width. With a width of
            // 1080 and menus of 200 and 160, the content spans 0 to 1080, the menus span 1080 to
            // 1280 and 1280 to 1440, and menuWidth is 360.
            int w = i == 0 ? width : c.getMeasuredWidth();
            c.layout(x, 0, x + w, c.getMeasuredHeight());
            if (i > 0) {
                menuWidth += w;
            }
            x += w;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The DOWN x is recorded here because onTouchEvent measures every later move from it.
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // dx is how far left the finger has moved, offset by menuWidth if the menu was
                // open. With the menu open at 360 and the finger 100 px to the right, dx is 260.
                // The value is then clamped to 0 to menuWidth.
                float dx = downX - ev.getX() + (open ? menuWidth : 0);
                scrollTo((int) Math.max(0, Math.min(menuWidth, dx)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past half the menu opens it, otherwise it closes: with 360, a scroll
                // of 181 or more opens. A cancel is handled the same way.
                if (getScrollX() > menuWidth / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void openMenu() {
        // Jumps straight to the open position, with no animation.
        scrollTo(menuWidth, 0);
        open = true;
    }

    public void closeMenu() {
        scrollTo(0, 0);
        open = false;
    }

    public boolean isMenuOpen() {
        return open;
    }
}
