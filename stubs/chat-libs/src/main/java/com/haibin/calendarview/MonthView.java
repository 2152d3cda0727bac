// Stand-in for com.haibin.calendarview.MonthView (CalendarView library, not served): a month's
// grid of days (weeks starting on Sunday, neighbouring months' days included). Per cell it calls
// a(x, y) (loop start), a(canvas, day, x, y, hasScheme) for the selected day (true = draw the
// scheme too), a(canvas, day, x, y) for a day with a scheme, then the text with
// a(canvas, day, x, y, hasScheme, isSelected).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    @Override
    protected int rows() {
        return Math.max(1, (mItems.size() + 6) / 7);
    }

    /** Called before each cell is drawn. */
    protected void a(int x, int y) {
    }

    /** Draws the selected day; returning true draws its scheme as well. */
    protected abstract boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws a day's scheme mark. */
    protected abstract void a(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws a day's number. */
    protected abstract void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        measureCells();
        for (int n = 0; n < mItems.size(); n++) {
            Calendar day = mItems.get(n);
            int x = (n % 7) * q + getPaddingLeft();
            int y = (n / 7) * p + getPaddingTop();
            a(x, y);
            boolean hasScheme = hasSchemeFor(day);
            boolean selected = a(day);
            if (selected) {
                boolean drawScheme = a(canvas, day, x, y, hasScheme);
                if (hasScheme && drawScheme) {
                    a(canvas, day, x, y);
                }
            } else if (hasScheme) {
                a(canvas, day, x, y);
            }
            a(canvas, day, x, y, hasScheme, selected);
        }
    }

    /** The plain month view used when none is set. */
    static class Default extends MonthView {
        Default(Context context) {
            super(context);
        }

        @Override
        protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + q / 2f, y + p / 2f, Math.min(q, p) * 0.4f, i);
            return false;
        }

        @Override
        protected void a(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + q / 2f, y + p - p / 8f, Math.max(2f, p / 16f), h);
        }

        @Override
        protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            android.graphics.Paint paint = isSelected ? k : calendar.isCurrentDay() ? l : calendar.isCurrentMonth() ? (hasScheme ? j : b_3) : c;
            canvas.drawText(String.valueOf(calendar.getDay()), x + q / 2f, y + r, paint);
        }
    }
}
