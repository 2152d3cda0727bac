// Stand-in for com.haibin.calendarview.MonthViewPager (CalendarView library, not served): holds the
// month view now shown; a horizontal fling moves to the previous or next month.
package com.haibin.calendarview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The library's MonthViewPager is a ViewPager with one page per month. This stub holds a single
 * month view and changes month only on a horizontal fling faster than 300 px/s.
 */
public class MonthViewPager extends FrameLayout {
    private MonthView current;
    private final CalendarView host;
    private final GestureDetector detector;

    MonthViewPager(Context context, CalendarView host) {
        super(context);
        this.host = host;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy) && Math.abs(vx) > 300) {
                    MonthViewPager.this.host.scrollMonth(vx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    void show(MonthView view) {
        if (current != view) {
            removeAllViews();
            current = view;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        view.invalidate();
    }

    /** The month view on screen. */
    public MonthView getCurrentShowMonthView() {
        return current;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
