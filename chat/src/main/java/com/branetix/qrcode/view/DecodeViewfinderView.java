/*
 * Passes each new window rectangle to an optional listener, without changing how the window is
 * placed or drawn.
 */
package com.branetix.qrcode.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/** The QR code scan window; tells a listener where the window lies once it is placed. */
public class DecodeViewfinderView extends BaseDecodeViewfinderView {

    public interface CalculateRectListener {
        void onCalculateViewFinderRect(RectF rect);
    }

    private CalculateRectListener calculateRectListener;

    public DecodeViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCalculateViewFinderRectListener(CalculateRectListener listener) {
        this.calculateRectListener = listener;
    }

    @Override
    protected void onFrameRectCalculated(RectF rect) {
        // With no listener the change is dropped; a listener set later hears only the next change,
        // since the base view reports only changes.
        if (calculateRectListener != null) {
            calculateRectListener.onCalculateViewFinderRect(rect);
        }
    }
}
