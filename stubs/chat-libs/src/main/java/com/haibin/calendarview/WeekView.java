// Stand-in for com.haibin.calendarview.WeekView (CalendarView library, not served): one week row
// of days. Per cell it calls onDrawSelected(canvas, day, x, hasScheme) for the selected day (true = draw the
// scheme too), onDrawScheme(canvas, day, x) for a day with a scheme, then onDrawText(canvas, day, x, hasScheme, isSelected).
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

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        measureCells();
        for (int n = 0; n < mItems.size() && n < 7; n++) {
            Calendar day = mItems.get(n);
            int x = n * mItemWidth + getPaddingLeft();
            boolean hasScheme = hasSchemeFor(day);
            boolean selected = isSelected(day);
            if (selected) {
                boolean drawScheme = onDrawSelected(canvas, day, x, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, day, x);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, day, x);
            }
            onDrawText(canvas, day, x, hasScheme, selected);
        }
    }

    /** The plain week view used when none is set. */
    static class Default extends WeekView {
        Default(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - mItemHeight / 8f, Math.max(2f, mItemHeight / 16f), mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            android.graphics.Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine, paint);
        }
    }
}
