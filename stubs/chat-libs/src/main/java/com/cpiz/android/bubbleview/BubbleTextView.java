// Stand-in for com.cpiz.android.bubbleview.BubbleTextView (BubbleView, not served): a TextView on
// a rounded bubble background.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView implements BubbleStyle {

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#CC000000"));
            bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            setBackground(bg);
        }
    }

    /**
     * Empty here, so this stub never draws an arrow, unlike BubbleView's BubbleTextView, which
     * draws its bubble with the arrow on the given side.
     */
    @Override
    public void setArrowDirection(ArrowDirection direction) {
    }
}
