// Part of the com.haibin.calendarview stand-in (CalendarView library, not served): what month and
// week views share — the paints and cell size their subclasses draw with, under the short names the
// chat code uses: h scheme paint, i selected paint, b_3 current-month text, c other-month text,
// j scheme text, k selected text, l today's text; q cell width, p cell height, r text baseline.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected Paint b_3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint c = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint h = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint i = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint j = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint k = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint l = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int q;
    protected int p;
    protected float r;

    protected List<Calendar> mItems = new ArrayList<>();
    CalendarView host;
    private boolean hooked;
    private int hookedW = -1;
    private int hookedH = -1;

    public BaseView(Context context) {
        super(context);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint t : new Paint[]{b_3, c, j, k, l}) {
            t.setTextAlign(Paint.Align.CENTER);
            t.setTextSize(15 * sp);
        }
        b_3.setColor(Color.parseColor("#333333"));
        c.setColor(Color.parseColor("#BBBBBB"));
        j.setColor(Color.parseColor("#333333"));
        k.setColor(Color.WHITE);
        l.setColor(Color.parseColor("#1E90FF"));
        h.setColor(Color.parseColor("#1E90FF"));
        h.setStyle(Paint.Style.FILL);
        i.setColor(Color.parseColor("#1E90FF"));
        i.setStyle(Paint.Style.FILL);
    }

    /** Called once the cell size is known, before drawing (onPreviewHook). */
    protected void a() {
    }

    /** Whether the day is the selected one. */
    protected boolean a(Calendar calendar) {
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
        q = Math.max(1, w / 7);
        p = Math.max(1, hh / Math.max(1, rows()));
        Paint.FontMetrics fm = b_3.getFontMetrics();
        r = p / 2f - (fm.ascent + fm.descent) / 2f;
        if (!hooked || hookedW != q || hookedH != p) {
            hooked = true;
            hookedW = q;
            hookedH = p;
            a();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && q > 0 && p > 0) {
            int col = (int) (event.getX() / q);
            int row = (int) (event.getY() / p);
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
