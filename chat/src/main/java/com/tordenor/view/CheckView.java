/*
 * Draws two concentric circles centred in the view: a filled dot in innerColor and a light grey
 * ring around it. Sizes come from the width cached by onSizeChanged and are clamped to the height.
 * setIsSelect and setInnerColor trigger a redraw, and onDraw picks the ring thickness from the
 * selection flag. index is only stored and returned for callers.
 */
package com.tordenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Round marker with a filled inner dot and a ring that thickens when selected. Nothing is drawn
 * until the view size is known.
 */
public class CheckView extends View {
    // 空心圆点画笔
    Paint ringPaint;
    // 实心圆点画笔
    Paint fillPaint;

    /**
     * Recomputed at the start of every onDraw (14 selected, 6 otherwise), so a value set here has
     * no lasting effect.
     */
    int strokeWidth = 0;

    private boolean isSelect;

    private int width = 0;
    private int height = 0;

    // 实心圆颜色 默认黑色
    int innerColor = 0xFF000000;

    private int index;


    public CheckView(Context context) {
        super(context);
        initPaints();
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The colour is assigned before initPaints, so fillPaint is created with it rather than the
     * default black.
     */
    public CheckView(Context context, int color) {
        super(context);
        this.innerColor = color;
        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0xFFEEEEEE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // This width is overwritten on each draw by strokeWidth, so it never reaches the screen.
        ringPaint.setStrokeWidth(10);
        fillPaint = new Paint();
        fillPaint.setColor(innerColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** The size is kept here on every layout change; onDraw skips frames before a size is known. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    public int getInnerColor() {
        return innerColor;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width <= 0) {
            return;
        }
        // The stroke is applied to ringPaint further down, before the ring is drawn, so the ring
        // thickness always matches this frame's selection state.
        strokeWidth = isSelect ? 14 : 6;
        // Example: width 100 gives radius (100/2)*0.3+1 = 16. When selected, outRadius = 16 + 14/2
        // - 1 = 22. Note that strokeWidth / 2 is integer division.
        float radius = (width / 2) * 0.3f + 1;
        float outRadius = radius + strokeWidth / 2 - 1;
        Log.d("CheckView", "onDraw:radius=" + radius + " outRadius="+outRadius);
        // Clamping keeps the ring inside a view that is wider than it is tall. Example: with
        // height 40 and outRadius 22, 22 > 20, so outRadius becomes 20-7-1 = 12 and radius becomes
        // 12-7-1 = 4.
        if(outRadius > height / 2){
            Log.d("CheckView", "onDraw:1111" );
            outRadius = height / 2 - strokeWidth / 2 - 1;
            radius = outRadius - strokeWidth / 2 - 1;
        }
        ringPaint.setStrokeWidth(strokeWidth);

        Log.d("CheckView", "onDraw:width=" + width + " height=" + height);
        canvas.drawCircle(width / 2, height / 2, radius, fillPaint);
        canvas.drawCircle(width / 2, height / 2, outRadius, ringPaint);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        if(fillPaint != null){
            fillPaint.setColor(innerColor);
        }
        invalidate();
    }

    public void setIsSelect(boolean isSelect) {
        // An unchanged value returns early, so no redraw is requested.
        if (this.isSelect == isSelect) {
            Log.d("CheckView", "setIsSelect:state equal, isSelect=" + isSelect);
            return;
        }
        this.isSelect = isSelect;
        invalidate();
    }
}
