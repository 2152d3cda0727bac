// Stand-in for com.haibin.calendarview.MonthView (CalendarView library, not served): a month's
// grid of days (weeks starting on Sunday, neighbouring months' days included). Per cell it calls
// onLoopStart(x, y), onDrawSelected(canvas, day, x, y, hasScheme) for the selected day (true = draw the
// scheme too), onDrawScheme(canvas, day, x, y) for a day with a scheme, then the text with
// onDrawText(canvas, day, x, y, hasScheme, isSelected).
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
    protected void onLoopStart(int x, int y) {
    }

    /** Draws the selected day; returning true draws its scheme as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws a day's scheme mark. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws a day's number. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        measureCells();
        for (int n = 0; n < mItems.size(); n++) {
            Calendar day = mItems.get(n);
            int x = (n % 7) * mItemWidth + getPaddingLeft();
            int y = (n / 7) * mItemHeight + getPaddingTop();
            onLoopStart(x, y);
            boolean hasScheme = hasSchemeFor(day);
            boolean selected = isSelected(day);
            if (selected) {
                boolean drawScheme = onDrawSelected(canvas, day, x, y, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, day, x, y);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, selected);
        }
    }

    /** The plain month view used when none is set. */
    static class Default extends MonthView {
        Default(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, Math.max(2f, mItemHeight / 16f), mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            android.graphics.Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? (hasScheme ? mSchemeTextPaint : mCurMonthTextPaint) : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
        }
    }
}
