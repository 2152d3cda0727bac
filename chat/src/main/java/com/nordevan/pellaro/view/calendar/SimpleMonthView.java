/*
 * Draws each day cell of a month grid. Days with a scheme get a ring and a small dot below the
 * centre, the selected day gets a circle, and the day number's paint is chosen by selected,
 * scheme, today and current-month state. The ring radius is computed in onPreviewHook from the
 * cell size before any cell is drawn.
 */
package com.nordevan.pellaro.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nordevan.pellaro.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleMonthView extends MonthView {
    private int circleRadius;
    private Paint dotPaint = new Paint();
    private float dotRadius;
    private int dotOffset;

    public SimpleMonthView(Context context) {
        super(context);
        // Both sizes are fixed in pixels at construction; at density 2, dotRadius is 4px and
        // dotOffset is 6px.
        dotRadius = dp2px(context, 2);
        dotOffset = dp2px(getContext(), 3);
    }

    private static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // The integer division happens before the multiplication; for cells of 110×99 the radius
        // is 99 / 11 × 5 = 9 × 5 = 45px.
        circleRadius = Math.min(mItemWidth,mItemHeight) / 11 * 5;
        // Makes the circle drawn with mSchemePaint an outline instead of a filled disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override protected void onLoopStart(int width, int height) {

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        //绘制外圆
        canvas.drawCircle(x + mItemWidth /2, y + mItemHeight / 2, circleRadius, mSchemePaint);
        //绘制下面的点
        if(isSelected(calendar)) {
            // The dot colour depends on the result of isSelected(calendar).
            dotPaint.setColor(getResources().getColor(R.color.white));
        } else {
            dotPaint.setColor(getResources().getColor(R.color.calendar_selected_theme_color));
        }
        // The dot sits dotOffset * 3 above y + mItemHeight; with dotOffset 6px that is 18px up.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - dotOffset * 3, dotRadius, dotPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        //绘制日期
        float baseLine = mTextBaseLine + y;
        // Selected state wins over scheme state. Within each branch, today wins over current
        // month, and days outside the month use mOtherMonthTextPaint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The circle shares the scheme ring's centre and radius, so the selected mark covers
        // exactly the ring's area.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }
}
