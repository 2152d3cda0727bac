// Part of the com.haibin.calendarview stand-in (CalendarView library, not served): what month and
// week views share — the paints and cell size their subclasses draw with: the scheme and selected
// paints, the current-month, other-month, scheme, selected and today texts; cell width and height, text baseline.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    protected List<Calendar> mItems = new ArrayList<>();
    CalendarView host;
    private boolean hooked;
    private int hookedW = -1;
    private int hookedH = -1;

    public BaseView(Context context) {
        super(context);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint t : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            t.setTextAlign(Paint.Align.CENTER);
            t.setTextSize(15 * sp);
        }
        mCurMonthTextPaint.setColor(Color.parseColor("#333333"));
        mOtherMonthTextPaint.setColor(Color.parseColor("#BBBBBB"));
        mSchemeTextPaint.setColor(Color.parseColor("#333333"));
        mSelectTextPaint.setColor(Color.WHITE);
        mCurDayTextPaint.setColor(Color.parseColor("#1E90FF"));
        mSchemePaint.setColor(Color.parseColor("#1E90FF"));
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(Color.parseColor("#1E90FF"));
        mSelectedPaint.setStyle(Paint.Style.FILL);
    }

    /** Called once the cell size is known, before drawing. */
    protected void onPreviewHook() {
    }

    /** Whether the day is the selected one. */
    protected boolean isSelected(Calendar calendar) {
        return host != null && calendar != null && calendar.sameDay(host.getSelectedCalendar());
    }

    protected boolean hasSchemeFor(Calendar calendar) {
        return host != null && host.schemeFor(calendar) != null;
    }

    /** The days this view shows. */
    public List<Calendar> getItems() {
        return mItems;
    }

    void setItems(List<Calendar> items) {
        mItems = items;
        invalidate();
    }

    protected abstract int rows();

    protected void measureCells() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int hh = getHeight() - getPaddingTop() - getPaddingBottom();
        mItemWidth = Math.max(1, w / 7);
        mItemHeight = Math.max(1, hh / Math.max(1, rows()));
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        if (!hooked || hookedW != mItemWidth || hookedH != mItemHeight) {
            hooked = true;
            hookedW = mItemWidth;
            hookedH = mItemHeight;
            onPreviewHook();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int col = (int) (event.getX() / mItemWidth);
            int row = (int) (event.getY() / mItemHeight);
            int index = row * 7 + col;
            if (col < 7 && index >= 0 && index < mItems.size() && host != null) {
                host.onDayClicked(mItems.get(index));
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
