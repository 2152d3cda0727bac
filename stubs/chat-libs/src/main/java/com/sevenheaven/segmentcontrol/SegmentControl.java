// Stand-in for com.sevenheaven.segmentcontrol.SegmentControl (not served): a row of segments
// (texts set with setText or the layout's texts, split at "|"), one selected; a tap selects one
// and tells the listener its index.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the real SegmentControl, which also takes styling such as its colors and corner radius
 * from the layout, this stub reads only the texts attribute and draws square segments in one fixed
 * color.
 */
public class SegmentControl extends View {

    /** Told the index of a tapped segment. */
    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private String[] texts = new String[0];
    private int selectedIndex;
    private OnSegmentControlClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.parseColor("#1E90FF");

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        int textsAttr = getResources().getIdentifier("texts", "attr", context.getPackageName());
        if (textsAttr != 0) {
            android.content.res.TypedArray array = context.obtainStyledAttributes(attrs, new int[]{textsAttr});
            String joined = array.getString(0);
            array.recycle();
            if (joined != null) {
                setText(joined.split("\\|"));
            }
        }
    }

    public void setText(String... texts) {
        this.texts = texts != null ? texts : new String[0];
        invalidate();
    }

    public int getCount() {
        return texts.length;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || texts.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / Math.max(1f, getWidth() / (float) texts.length));
            index = Math.max(0, Math.min(texts.length - 1, index));
            if (index != selectedIndex) {
                selectedIndex = index;
                invalidate();
            }
            if (listener != null) {
                listener.onSegmentControlClick(index);
            }
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = texts.length;
        if (n == 0) {
            return;
        }
        float w = getWidth() / (float) n;
        float h = getHeight();
        for (int i = 0; i < n; i++) {
            RectF r = new RectF(i * w, 0, (i + 1) * w, h);
            paint.setStyle(i == selectedIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(color);
            canvas.drawRect(r, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selectedIndex ? Color.WHITE : color);
            canvas.drawText(texts[i] != null ? texts[i] : "", r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
