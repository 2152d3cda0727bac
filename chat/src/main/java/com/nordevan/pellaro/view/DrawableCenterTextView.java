/*
 * A text view that centers its left drawable and its text together as one block. onLayout measures
 * the text, adds the left drawable's width and the drawable padding, and uses the leftover width
 * as right padding, so the content is laid out at the left edge. onDraw then shifts the canvas
 * right by half the leftover width. The left drawable is read once during construction.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Drawables 居中的TextView.
 */
public class DrawableCenterTextView extends TextView {

    private float textWidth;
    private float contentWidth;
    private Drawable[] compoundDrawables;

    public DrawableCenterTextView(Context context) {
        super(context);
        initDrawables();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    /**
     * Get 原始Drawables 对象
     */
    private void initDrawables() {
        // Captured once; drawables set after construction are not used for the measurement.
        compoundDrawables = getCompoundDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: if the view is 300 wide and the content is 130, the canvas shifts by 85 and the
        // block is centered.
        canvas.translate((getWidth() - contentWidth) / 2.0f, 0);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width of the text as currently shown, measured with the view's own paint.
        textWidth = getPaint().measureText(getText().toString());
        Drawable leftDrawable = compoundDrawables[0];
        int viewWidth = getWidth();
        if (leftDrawable != null) {
            int drawableWidth = leftDrawable.getIntrinsicWidth();
            int drawablePadding = getCompoundDrawablePadding();
            contentWidth = textWidth + drawableWidth + drawablePadding;
            // Example: text 100, drawable 24 and padding 6 give contentWidth 130, so in a 300-wide
            // view the right padding is 170.
            setPadding(0, 0, (int) (viewWidth - contentWidth), 0);
        } else {
            // Without a left drawable, contentWidth equals the view width, so onDraw shifts by
            // zero and nothing moves.
            contentWidth = viewWidth;
        }

    }

    /**
     * Only calls with a String argument reach this overload; CharSequence calls go straight to
     * TextView.
     */
    public void setText(String text) {

        // If the text is unchanged, the method returns early and skips both setText and the
        // relayout.
        if (text.equals(this.getText().toString())) {
            return;
        }
        super.setText(text);
        // requestLayout makes onLayout measure the new text and recompute the padding and offset.
        requestLayout();
    }
}
