/*
 * Draws a switch with a rounded track and a white knob, and handles taps itself. A touch is
 * consumed as a whole gesture, and ACTION_UP runs performClick. With no listener that flips opened
 * directly. Otherwise the listener is told which way the user asked to go, and the state stays
 * unchanged until setOpened, setOpenedAnimated or toggleSwitch is called. onMeasure asks for 48x28
 * dp, and onDraw fits the track into whatever box the layout gives, aligned right and centred
 * vertically.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener (toggleToOn / toggleToOff); the owner then sets the
 * new state with {@link #setOpened(boolean)} / {@link #toggleSwitch(boolean)}. Without a listener
 * the switch flips itself.
 */
public class SwitchView extends View {

    /** Asked when the user taps the switch. */
    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private boolean enable = true;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored; this goes through the two-argument constructor.
        this(context, attrs);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOpenedAnimated(boolean opened) {
        setOpened(opened);
    }

    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    public void setEnable(boolean enable) {
        // Keeps a separate flag alongside View.setEnabled, and onTouchEvent and onDraw read only
        // this flag.
        this.enable = enable;
        setEnabled(enable);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        // resolveSize keeps 48x28 dp unless the parent's spec is EXACTLY or an AT_MOST limit that
        // is smaller.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            // A disabled switch consumes nothing, so its touches go on to the views behind it.
            return false;
        }
        // Every event is consumed, and any ACTION_UP counts as a tap, even after the finger has
        // moved.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Lets the View base class run any OnClickListener set on this view before the toggle
        // logic runs.
        super.performClick();
        if (listener == null) {
            // With no listener, the switch flips itself and redraws.
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the 48x28 dp switch of onMeasure, at the end of whatever box the layout gives
        float h = Math.min(getHeight(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()));
        // Keeps the 48:28 ratio of the height without ever exceeding the view's width. For
        // example, a height of 28 px gives a width of 48 px.
        float w = Math.min(getWidth(), h * 48 / 28);
        float x = getWidth() - w;
        float y = (getHeight() - h) / 2f;
        // Half the height, so the track ends are semicircles and the knob fits inside them.
        float r = h / 2f;
        // Light grey when disabled, green when on, and pale grey when off.
        paint.setColor(!enable ? Color.LTGRAY : opened ? Color.parseColor("#4CD964") : Color.parseColor("#E5E5E5"));
        rect.set(x, y, x + w, y + h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits one radius in from the right end when on and from the left end when
        // off.
        float cx = opened ? x + w - r : x + r;
        // The radius minus 2 px leaves a thin ring of track colour around the knob.
        canvas.drawCircle(cx, y + r, r - 2, paint);
    }
}
