/*
 * Keeps text on one line by shrinking its size 1px at a time from a remembered maximum until the
 * text fits the width inside the padding. The maximum changes only through setTextSize(int,
 * float). Fitting calls super.setTextSize, so it never lowers that maximum or re-enters the
 * override.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 自动缩小字号以便文字在一行内放下的TextView（如"发送"按钮）.
 */
public class AutofitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 8f;
    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    private void refitText() {
        // While the superclass constructor runs, any call that reaches here sees maxTextSize still
        // 0 and measurePaint still null, and returns.
        if (maxTextSize <= 0) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        // E.g. from a 40px maximum the loop measures at 39, 38 and so on. It stops at the first
        // size that fits, or once the size reaches 8px or below.
        while (size > MIN_TEXT_SIZE_PX && measurePaint.measureText(text.toString()) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
