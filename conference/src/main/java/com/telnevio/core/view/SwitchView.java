/*
 * Draws a pill-shaped track in COLOR_ON or COLOR_OFF, with a COLOR_KNOB circle at the right end
 * when open and the left end when closed. Taps reach toggle through the click listener set in the
 * constructor. Each setter that changes the drawing calls invalidate, so onDraw repaints from the
 * current fields.
 */
package com.telnevio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap does not flip it by itself when a listener is set: the listener is told
 * which state the user asked for and sets it with setOpened (without a listener the tap flips it).
 * A disabled switch ignores taps and is drawn faded.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void onOpened(View view);

        void onClosed(View view);
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE3E3E3;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Only setOpened changes this, so with a listener set a tap leaves it as it was.
     */
    private boolean opened;
    private boolean enable = true;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        // This flag is separate from View.setEnabled, so clicks still arrive and are dropped here.
        if (!enable) {
            return;
        }
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.onClosed(this);
        } else {
            listener.onOpened(this);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        setAlpha(enable ? 1f : 0.5f);
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The preferred size is 51 by 31 dp, for example 102 by 62 px at density 2; resolveSize
        // keeps an exact spec and caps an at-most limit.
        int width = resolveSize((int) (51 * density), widthMeasureSpec);
        int height = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The inset is 6% of the height: h 62 gives radius 31, inset 3.72 and knob radius 27.28,
        // leaving a rim of track around the knob.
        float inset = h * 0.06f;
        float knobRadius = radius - inset;
        // Placing the center one radius in from the end keeps the knob inside the rounded cap.
        float cx = opened ? left + w - radius : left + radius;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
