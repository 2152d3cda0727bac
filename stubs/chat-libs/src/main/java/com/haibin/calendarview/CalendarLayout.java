// Stand-in for com.haibin.calendarview.CalendarLayout (CalendarView library, not served): expands
// its CalendarView (a child, else a sibling) to the month grid or shrinks it to the selected week.
// isExpand(), expand(), shrink(); the listener (OnExpandListener) is told onExpand(isExpand). It opens as the
// layout's default_status says (expand, as the library, when none is given).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    /** Told onExpand(true) when expanded, onExpand(false) when shrunk. */
    public interface OnExpandListener {
        void onExpand(boolean isExpand);
    }

    private boolean expanded = true;
    private OnExpandListener expandListener;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int status = getResources().getIdentifier("default_status", "attr", context.getPackageName());
        if (status != 0) {
            android.content.res.TypedArray array = context.obtainStyledAttributes(attrs, new int[]{status});
            expanded = array.getInt(0, 0) == 0;
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CalendarView view = findCalendarView();
        if (view != null) {
            view.setWeekMode(!expanded);
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    /** Whether the month grid shows. */
    public boolean isExpand() {
        return expanded;
    }

    /** Shows the month grid. */
    public boolean expand() {
        return set(true);
    }

    /** Shows only the selected week. */
    public boolean shrink() {
        return set(false);
    }

    private boolean set(boolean expand) {
        if (expanded == expand) {
            return false;
        }
        expanded = expand;
        CalendarView view = findCalendarView();
        if (view != null) {
            view.setWeekMode(!expand);
        }
        if (expandListener != null) {
            expandListener.onExpand(expand);
        }
        requestLayout();
        return true;
    }

    private CalendarView findCalendarView() {
        CalendarView v = find(this);
        if (v == null && getParent() instanceof ViewGroup) {
            v = find((ViewGroup) getParent());
        }
        return v;
    }

    private static CalendarView find(ViewGroup group) {
        for (int n = 0; n < group.getChildCount(); n++) {
            View child = group.getChildAt(n);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
        }
        return null;
    }
}
