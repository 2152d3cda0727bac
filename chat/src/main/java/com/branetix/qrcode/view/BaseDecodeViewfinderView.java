/*
 * Paints the scanning overlay on each draw: four mask rectangles around the window, eight bars
 * forming L-shaped corners, and a 3-pixel line that moves 5 pixels per draw. calculateFrameRect
 * decides the window, and onFrameRectCalculated is called whenever the result differs from the
 * last one; subclasses override these and drawTipText. Each onDraw posts a delayed invalidate of
 * the window area, so the animation keeps going while the view draws. All setters but those for
 * animation delay and direction redraw at once.
 */
package com.branetix.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the scan window over the camera preview: the dimmed surroundings, the frame corners and a moving scan
 * line; subclasses place the window (calculateFrameRect) and add tips (drawTipText).
 */
public class BaseDecodeViewfinderView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int maskColor = 0x60000000;
    protected int rectColor = Color.WHITE;
    protected int scanColor = 0xFF00C853;
    protected int gridColor = 0x4000C853;
    /**
     * Corner arm length in pixels, 16 dp by default; onDraw derives the bar thickness from it.
     */
    protected int screenRate;
    protected int framePadding;
    protected float rectWeightLeft = 0.15f;
    protected float rectWeightTop = 0.25f;
    protected boolean vertical = true;
    /**
     * Milliseconds between animation frames.
     */
    private long animationDelay = 10L;
    /**
     * Distance of the scan line from the window's top edge, or its left edge when not vertical.
     */
    private float scanOffset;
    /**
     * Last window passed to onFrameRectCalculated, kept so that only changes are reported.
     */
    private RectF frameRect;

    public BaseDecodeViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenRate = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    public void setAnimationDelay(int delay) {
        this.animationDelay = delay;
    }

    public void setMaskColor(int argb) {
        maskColor = argb;
        invalidate();
    }

    public void setRectColor(int argb) {
        rectColor = argb;
        invalidate();
    }

    public void setScanColor(int argb) {
        scanColor = argb;
        invalidate();
    }

    public void setGridColor(int argb) {
        gridColor = argb;
        invalidate();
    }

    public void setScreenRate(int rate) {
        screenRate = rate;
        invalidate();
    }

    public void setFramePadding(int padding) {
        framePadding = padding;
        invalidate();
    }

    public void setRectWeight(float left, float top) {
        rectWeightLeft = left;
        rectWeightTop = top;
        invalidate();
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /** Starts drawing the window afresh (after a scan). */
    public void drawViewfinder() {
        // Puts the scan line back at the window edge.
        scanOffset = 0;
        invalidate();
    }

    /** The scan window: by default a centred square set by the weights. */
    protected RectF calculateFrameRect(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Example: width 1080, left weight 0.15 and padding 0 give left 162 and size 756, so x
        // spans 162..918; with height 1920 and top weight 0.25, y spans 480..1236. The square's
        // size comes only from the width.
        float left = w * rectWeightLeft + framePadding;
        float size = w - 2 * left;
        float top = Math.max(0, h * rectWeightTop);
        return new RectF(left, top, left + size, top + size);
    }

    protected void onFrameRectCalculated(RectF rect) {
    }

    protected void drawTipText(Canvas canvas, RectF rect) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = calculateFrameRect(canvas);
        // RectF.equals compares all four coordinates, so the hook fires on the first draw and
        // after any change of size, weights or padding.
        if (frameRect == null || !frameRect.equals(rect)) {
            frameRect = rect;
            onFrameRectCalculated(rect);
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Masks the areas above, left of, right of and below the window, leaving the window itself
        // uncovered.
        canvas.drawRect(0, 0, w, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, w, rect.bottom, paint);
        canvas.drawRect(0, rect.bottom, w, h, paint);
        paint.setColor(rectColor);
        // Bar thickness is a quarter of screenRate but at least 2 px; e.g. screenRate 48 gives 12.
        float t = Math.max(2, screenRate / 4f);
        canvas.drawRect(rect.left, rect.top, rect.left + screenRate, rect.top + t, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + t, rect.top + screenRate, paint);
        canvas.drawRect(rect.right - screenRate, rect.top, rect.right, rect.top + t, paint);
        canvas.drawRect(rect.right - t, rect.top, rect.right, rect.top + screenRate, paint);
        canvas.drawRect(rect.left, rect.bottom - t, rect.left + screenRate, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.bottom - screenRate, rect.left + t, rect.bottom, paint);
        canvas.drawRect(rect.right - screenRate, rect.bottom - t, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.right - t, rect.bottom - screenRate, rect.right, rect.bottom, paint);
        paint.setColor(scanColor);
        float span = vertical ? rect.height() : rect.width();
        // Moves 5 px per draw and wraps with modulo; with span 756 the line goes 5, 10 … 755, then
        // 760 % 756 = 4. A zero or negative span keeps it at 0.
        scanOffset = span <= 0 ? 0 : (scanOffset + 5) % span;
        if (vertical) {
            // The line is inset by the bar thickness at both ends and is 3 px thick.
            canvas.drawRect(rect.left + t, rect.top + scanOffset, rect.right - t, rect.top + scanOffset + 3, paint);
        } else {
            canvas.drawRect(rect.left + scanOffset, rect.top + t, rect.left + scanOffset + 3, rect.bottom - t, paint);
        }
        drawTipText(canvas, rect);
        // Schedules the next frame by invalidating the window's bounds after animationDelay ms.
        postInvalidateDelayed(animationDelay, (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }
}
