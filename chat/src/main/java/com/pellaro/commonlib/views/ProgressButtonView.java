/*
 * Draws a circular button: a thin outline circle, a clockwise progress arc starting at the top,
 * and a bitmap scaled into a square at the center. Measurement stores the size, then updateRects
 * derives the radius, the arc rect and the image rect from it; onDraw only paints with those
 * precomputed shapes. Colors and the progress stroke width can come from styled attributes, while
 * setProgress, setPause and setStart swap the center image and redraw.
 */
package com.pellaro.commonlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pellaro.commonlib.R;
import com.pellaro.commonlib.utils.LogUtil;

public class ProgressButtonView extends View {

    /**
     * Raw pixels, not density-scaled; used for wrap_content and unspecified specs.
     */
    private final int defaultSize = 50;
    private int measuredWidth;
    private int measuredHeight;

    private Paint outlinePaint;

    /**
     * 进度的画笔
     */
    private Paint progressPaint;

    /**
     * 录制按钮中间图标 + 暂停或者开始
     */
    private Bitmap centerBitmap;

    /**
     * 外边框的颜色
     */
    private int outlineColor = 0xFFA9DBFF;

    /**
     * 圆的半径
     */
    private int circleRadius = 40;

    /**
     * 进度的颜色
     */
    private int progressColor = 0xFF1178EA;

    /**
     * 圆线宽度
     */
    private int progressWidth = 5;

    /**
     * 中间图的资源id
     */
    private int centerResId = 0;

    /**
     * canvas 中间图的大小
     */
    private int centerImageSize = 30;


    /**
     * 视频的进度 0-100
     */
    private int progress;

    /**
     * 默认中间图大小
     */
    private int defaultCenterSize = 30;

    /**
     * 中心点
     */
    private Point centerPoint = new Point();

    private RectF progressRect = new RectF();

    /**
     * 中间的图片区域大小
     */
    private RectF centerImageRect = new RectF();

    /**
     * This form reads no attributes, so the field defaults stay in effect.
     */
    public ProgressButtonView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ProgressButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }


    /**
     * Reuses existing Paint objects. The outline stroke is fixed at 2 px, while the progress
     * stroke follows progressWidth, which readAttributes must set first.
     */
    private void initPaints() {
        if (outlinePaint == null) {
            outlinePaint = new Paint();
        }
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2);

        if (progressPaint == null) {
            progressPaint = new Paint();
        }
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(progressWidth);

    }

    /**
     * Ignores ids of 0 or less and skips decoding when the same id is already loaded; otherwise it
     * decodes the new id and replaces the bitmap without recycling the previous one.
     */
    private void setCenterImage(int resId) {
        if (resId <= 0) {
            Log.e("ProgressButtonView", "initCenterImgBitMap:" + "resId <= 0");
            return;
        }

        if (resId == centerResId && centerBitmap != null) {
            Log.d("ProgressButtonView", "initCenterImgBitMap:" + "mCentImgBitmap is existed!");
            return;
        }
        centerResId = resId;

        centerBitmap = BitmapFactory.decodeResource(getResources(), centerResId);

    }


    /**
     * Null attrs log and keep the field defaults; the current field values serve as fallbacks, so
     * absent attributes change nothing.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            LogUtil.error("ProgressButtonView", "initByAttributes: " + "attributes is null" + ">error!");
            return;
        }

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProgressButtonView,
                defStyleAttr, 0);
        {
            outlineColor = attributes.getColor(R.styleable.ProgressButtonView_out_line_color, outlineColor);
            progressColor = attributes.getColor(R.styleable.ProgressButtonView_out_progress_color, progressColor);
            // getDimension returns pixels and the cast truncates, so 5.7 px becomes 5.
            progressWidth = (int) attributes.getDimension(R.styleable.ProgressButtonView_out_progress_width, progressWidth);

        }
        attributes.recycle();
    }

    /**
     * 画外圆
     */
    private void drawOutline(Canvas canvas) {
        canvas.drawCircle(getCircleCenterX(), getCircleCenterY(), circleRadius, outlinePaint);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps 50 at the spec size, and UNSPECIFIED keeps 50. The
     * size is written into both measuredWidth and measuredHeight.
     */
    private int measureSize(int measureSpecSize) {
        final int specMode = MeasureSpec.getMode(measureSpecSize);
        final int specSize = MeasureSpec.getSize(measureSpecSize);
        int size = defaultSize;
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // wrap_content
                size = Math.min(size, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        measuredWidth = size;
        measuredHeight = size;
        Log.d("ProgressButtonView", "measure:" + "mHeight=" + measuredHeight + " result=" + size);
        return size;
    }

    private void updateRects() {

        // The radius comes from the smaller of the measured width and height. Leaves 5 px of
        // margin: a size of 50 gives a radius of 20.
        circleRadius = Math.min(measuredWidth, measuredHeight) / 2 - 5;

        // A square around the center point.
        progressRect.set(
                getCircleCenterX() - circleRadius + 1,
                getCircleCenterY() - circleRadius + 1,
                getCircleCenterX() + circleRadius - 1,
                getCircleCenterY() + circleRadius - 1);

        // The image square is 1.5 times the radius: a radius of 20 gives 30 px. The halving below
        // truncates, so 31 would give 15 on each side.
        centerImageSize = (int) ((double) circleRadius * 1.5);

        centerImageRect.set(
                getCircleCenterX() - centerImageSize / 2,
                getCircleCenterY() - centerImageSize / 2,
                getCircleCenterX() + centerImageSize / 2,
                getCircleCenterY() + centerImageSize / 2);

    }

    /**
     * 展示进度
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // Starts at 270° (the top) and sweeps clockwise by the progress angle.
        canvas.drawArc(progressRect, 270, getProgressAngle(), false, progressPaint);
    }


    /**
     * 根据状态画中间图
     *
     * @param canvas
     */
    private void drawCenterImage(Canvas canvas) {
        if (centerBitmap != null && !centerBitmap.isRecycled()) {
            canvas.drawBitmap(centerBitmap, null, centerImageRect, null);
        }
    }

    /**
     * 取得视频圆心坐标x
     *
     * @return
     */
    private int getCircleCenterX() {

        return measuredWidth / 2;
    }

    private int getCircleCenterY() {
        return measuredHeight / 2;
    }

    private float getProgressAngle() {
        // Maps 0–100 to degrees: 25 gives 90°.
        return progress / 100f * 360f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order sets the layering: outline first, then the arc, with the image on top.
        drawOutline(canvas);

        drawProgress(canvas);

        drawCenterImage(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        Log.d("ProgressButtonView", "onMeasure:" + "width=" + width);

        int height = measureSize(heightMeasureSpec);
        Log.d("ProgressButtonView", "onMeasure:" + "height=" + height);

        setMeasuredDimension(width, height);
        // Reassigned because each measureSize call set both fields to its own result, so after the
        // height call both would hold the height.
        measuredWidth = width;
        measuredHeight = height;

        updateRects();
    }

    /**
     * setPause and setStart differ only in the id the caller passes.
     */
    public void setPause(int pasueResId) {
        setCenterImage(pasueResId);
        invalidate();
    }

    public void setStart(int startResId) {
        setCenterImage(startResId);
        invalidate();
    }

    public void setProgress(int progress, int centerImageId) {
        // Out-of-range values are logged and dropped without changing the image or redrawing.
        if (progress < 0 || progress > 100) {
            LogUtil.error("ProgressButtonView", "setProgress:" + "progress is invalid" + " progress=" + progress);
            return;
        }
        this.progress = progress;
        // Passing the id of the current image does not decode it again.
        setCenterImage(centerImageId);
        invalidate();
    }
}
