// Stand-in for com.haibin.calendarview.WeekView (CalendarView library, not served): one week row
// of days. Per cell it calls a(canvas, day, x, hasScheme) for the selected day (true = draw the
// scheme too), a(canvas, day, x) for a day with a scheme, then a(canvas, day, x, hasScheme, isSelected).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    protected int rows() {
        return 1;
    }

    protected abstract boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void a(Canvas canvas, Calendar calendar, int x);

    protected abstract void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        measureCells();
        for (int n = 0; n < mItems.size() && n < 7; n++) {
            Calendar day = mItems.get(n);
            int x = n * q + getPaddingLeft();
            boolean hasScheme = hasSchemeFor(day);
            boolean selected = a(day);
            if (selected) {
                boolean drawScheme = a(canvas, day, x, hasScheme);
                if (hasScheme && drawScheme) {
                    a(canvas, day, x);
                }
            } else if (hasScheme) {
                a(canvas, day, x);
            }
            a(canvas, day, x, hasScheme, selected);
        }
    }

    /** The plain week view used when none is set. */
    static class Default extends WeekView {
        Default(Context context) {
            super(context);
        }

        @Override
        protected boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
            canvas.drawCircle(x + q / 2f, p / 2f, Math.min(q, p) * 0.4f, i);
            return false;
        }

        @Override
        protected void a(Canvas canvas, Calendar calendar, int x) {
            canvas.drawCircle(x + q / 2f, p - p / 8f, Math.max(2f, p / 16f), h);
        }

        @Override
        protected void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            android.graphics.Paint paint = isSelected ? k : calendar.isCurrentDay() ? l : hasScheme ? j : b_3;
            canvas.drawText(String.valueOf(calendar.getDay()), x + q / 2f, r, paint);
        }
    }
}
