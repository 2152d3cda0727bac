/*
 * Draws a circular progress ring: a full dashed circle painted with a sweep gradient, overlaid by
 * a solid arc that grows clockwise from the top as progress rises. Measurement forces the view
 * square to its measured width, computes the center and a radius inset by half the stroke, and
 * rebuilds both gradient shaders and the arc rectangle from those values. onDraw paints the dashed
 * circle first and the arc over it, and setProgress stores the value and requests a redraw.
 */
package com.telnevio.weldefen.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.telnevio.core.utils.DensityUtils;
import com.telnevio.weldefen.main.R;

public class NetCheckProgress extends View {
    private Paint dottedPaint;
    private Paint progressPaint;

    private int measuredWidth;
    private int measuredSize;

    private int strokeWidth;
    private int dashLength;
    private DashPathEffect dashEffect;

    private int centerX;
    private int centerY;
    private int radius;
    private RectF arcRect;

    /**
     * Fraction of the ring to fill; the arc sweep is 360 times this, so 0.5 draws half the ring.
     */
    private float progress = 0f;

    public NetCheckProgress(Context context) {
        this(context, null);
    }

    public NetCheckProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetCheckProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        strokeWidth = DensityUtils.dp2px(getContext(), (float) 3.5);
        dashLength = DensityUtils.dp2px(getContext(), 7);
        // Equal on and off lengths, so dashes and gaps are each 7 dp long, starting at phase 0.
        dashEffect = new DashPathEffect(new float[]{dashLength, dashLength}, 0);

        initDashedPaint();
        initProgressPaint();
    }

    private void drawDottedCircle(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, dottedPaint);
    }

    private void initDashedPaint() {
        dottedPaint = new Paint();
        dottedPaint.setAntiAlias(true);
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setStrokeWidth(strokeWidth);
        dottedPaint.setColor(Color.BLACK);
        dottedPaint.setPathEffect(dashEffect);
    }

    private void drawProgressArc(Canvas canvas) {
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 gives a 90-degree
        // arc ending at the right.
        canvas.drawArc(arcRect, -90, 360 * progress, false, progressPaint);
    }

    private void initProgressPaint() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    private void applyDashedShader() {
        // Start, end, end, start colors bring the gradient back to its start color, so no hard
        // seam appears where it wraps around at the top.
        SweepGradient sweepGradient  = new SweepGradient(centerX, centerY, new int[]{ getResources().getColor(R.color.net_check_dotted_start_color), getResources().getColor(R.color.net_check_dotted_end_color), getResources().getColor(R.color.net_check_dotted_end_color), getResources().getColor(R.color.net_check_dotted_start_color) }, null);
        Matrix matrix = new Matrix();
        // Rotating -90 degrees about the center moves the gradient's start from the right side to
        // the top, matching where the arc begins.
        matrix.postRotate(-90, centerX, centerY);
        sweepGradient.setLocalMatrix(matrix);
        dottedPaint.setShader(sweepGradient);
    }

    private void applyProgressShader() {
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                new int[]{ getResources().getColor(R.color.net_check_progress_start_color), getResources().getColor(R.color.net_check_progress_end_color) }, null);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, centerX, centerY);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
        // Set only here, so drawing depends on onMeasure having run first; it uses the dashed
        // circle's radius so both strokes line up.
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDottedCircle(canvas);
        drawProgressArc(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredSize = measuredWidth;

        // Height is replaced by width so the view is always square, even if the layout asked for a
        // different height.
        setMeasuredDimension(measuredSize, measuredSize);

        // Insetting by half the stroke keeps the stroke inside the bounds: width 200 px with a 10
        // px stroke gives radius 95 and center 100, so the ring spans 5 to 195.
        radius = (measuredWidth - strokeWidth) / 2;
        centerX = measuredWidth / 2;
        centerY = measuredWidth / 2;

        applyDashedShader();
        applyProgressShader();
    }
}
