package com.nordevan.pellaro.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nordevan.pellaro.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SimpleWeekView extends WeekView {
    private int circleRadius;
    private Paint dotPaint = new Paint();
    private float dotRadius;
    private int dotOffset;

    public SimpleWeekView(Context context) {
        super(context);
        dotRadius = dp2px(context, 2);
        dotOffset = dp2px(getContext(), 3);
    }

    private static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Divides before multiplying, so the radius steps in multiples of 5. A minimum of 44 or of
        // 45 both give 20.
        circleRadius = Math.min(mItemWidth,mItemHeight) / 11 * 5;
        // Makes the circle drawn with mSchemePaint an outline instead of a filled disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        //绘制外圆
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSchemePaint);
        //绘制下面的点
        if(isSelected(calendar)) {
            // The dot colour depends on the result of isSelected(calendar).
            dotPaint.setColor(getResources().getColor(R.color.white));
        } else {
            dotPaint.setColor(getResources().getColor(R.color.calendar_selected_theme_color));
        }
        // The dot sits dotOffset * 3 above mItemHeight; with dotOffset 6px that is 18px up.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - dotOffset * 3, dotRadius, dotPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelect) {
        int cx = x + mItemWidth / 2;
        //绘制日期
        float baseLine = mTextBaseLine;
        if (isSelect) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    mSelectTextPaint);
        } else if (hasScheme) {
            // 周视图中非本月日期与本月日期使用相同画笔
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int cx, boolean isSelected) {
        // mItemWidth / 2 is added to cx as it is to x elsewhere, so the circle is centred the same way as
        // the outline.
        canvas.drawCircle(cx + mItemWidth / 2, mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }
}
