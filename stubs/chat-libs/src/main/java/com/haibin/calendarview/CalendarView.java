// Stand-in for com.haibin.calendarview.CalendarView (CalendarView library, not served): a month
// grid (or, shrunk by a CalendarLayout, the selected week) with the selected day, scheme marks set
// with setSchemeDate, month paging, and a listener told of each selection. The month and week views
// drawn are plain ones. scrollToCurrent() goes back to today. Left to size itself, it is 56dp a row: the month's
// rows, or the week's one.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {

    /** Told of each selected day; isClick is false for a selection the code made. */
    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    /** Told when the shown month changes. */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final MonthViewPager monthPager;
    private MonthView monthView;
    private WeekView weekView;
    private final Map<Calendar, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private boolean weekMode;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    private boolean initialSelectionSent;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthPager = new MonthViewPager(context, this);
        addView(monthPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only the plain default views are used here. This stub reads none of the XML attributes,
        // so a custom month_view or week_view class named in the layout is ignored; the library
        // creates those classes instead.
        monthView = new MonthView.Default(context);
        weekView = new WeekView.Default(context);
        monthView.host = this;
        weekView.host = this;
        selected = today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialSelectionSent) {
            initialSelectionSent = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (dateSelectedListener != null) {
                        dateSelectedListener.onDateSelected(selected, false);
                    }
                }
            });
        }
    }


    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    /** Marks these days with their schemes (replacing the marks set before). */
    public void setSchemeDate(List<Calendar> calendars) {
        schemes.clear();
        if (calendars != null) {
            for (Calendar c : calendars) {
                if (c != null) {
                    schemes.put(c, c);
                }
            }
        }
        refresh();
    }

    Calendar schemeFor(Calendar day) {
        return schemes.get(day);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public MonthViewPager getMonthPager() {
        return monthPager;
    }

    /** Goes to today and selects it. */
    public void scrollToCurrent() {
        select(today(), false);
    }

    public void scrollToCalendar(int year, int month, int day) {
        select(day(year, month, day), false);
    }

    void scrollMonth(int delta) {
        if (weekMode) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * delta);
            select(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)), false);
            return;
        }
        int m = shownMonth - 1 + delta;
        int y = shownYear + Math.floorDiv(m, 12);
        m = Math.floorMod(m, 12) + 1;
        int d = Math.min(selected.getDay(), daysIn(y, m));
        select(day(y, m, d), false);
    }

    void onDayClicked(Calendar day) {
        select(day, true);
    }

    private void select(Calendar day, boolean isClick) {
        selected = day(day.getYear(), day.getMonth(), day.getDay());
        boolean monthChanged = shownYear != selected.getYear() || shownMonth != selected.getMonth();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        refresh();
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(selected, isClick);
        }
    }

    void setWeekMode(boolean week) {
        if (weekMode != week) {
            weekMode = week;
            refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int rows = (weekMode ? weekView : monthView).rows();
            int height = resolveSize(rows * Math.round(56 * getResources().getDisplayMetrics().density), heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void refresh() {
        monthView.setItems(monthDays(shownYear, shownMonth));
        weekView.setItems(weekDays(selected));
        if (weekMode) {
            if (weekView.getParent() != this) {
                addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            weekView.setVisibility(VISIBLE);
            monthPager.setVisibility(INVISIBLE);
            monthPager.show(monthView);
        } else {
            if (weekView.getParent() == this) {
                weekView.setVisibility(GONE);
            }
            monthPager.setVisibility(VISIBLE);
            monthPager.show(monthView);
        }
        requestLayout();
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(year, month - 1, day);
        c.setWeek(j.get(java.util.Calendar.DAY_OF_WEEK) - 1);
        Calendar t = today0();
        c.setCurrentDay(c.sameDay(t));
        c.setCurrentMonth(year == shownYear && month == shownMonth);
        Calendar scheme = schemes.get(c);
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private static Calendar today0() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar c = new Calendar();
        c.setYear(now.get(java.util.Calendar.YEAR));
        c.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        c.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        return c;
    }

    private Calendar today() {
        Calendar t = today0();
        Calendar c = new Calendar();
        c.setYear(t.getYear());
        c.setMonth(t.getMonth());
        c.setDay(t.getDay());
        c.setCurrentDay(true);
        c.setCurrentMonth(true);
        return c;
    }

    private List<Calendar> monthDays(int year, int month) {
        List<Calendar> out = new ArrayList<>();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        int cells = lead + daysIn(year, month);
        cells = ((cells + 6) / 7) * 7;
        for (int n = 0; n < cells; n++) {
            out.add(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private List<Calendar> weekDays(Calendar of) {
        List<Calendar> out = new ArrayList<>();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(of.getYear(), of.getMonth() - 1, of.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        for (int n = 0; n < 7; n++) {
            out.add(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }
}
