package com.nordevan.pellaro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ScreenUtils;

/**
 * 带有进度条的圆点
 */
public class CircleProgressBar extends View {
    private float currentValue;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint centerPaint;
    private float radius;
    private int trackColor;
    private int progressColor;
    private int centerColor;
    private float strokeWidth;
    private float maxValue = 100; // [1]
    private float startAngle;
    private int direction;
    /**
     * Total countdown length in milliseconds.
     */
    private long duration;
    private ValueAnimator animator;
    /**
     * Play time summed over pauses, subtracted from duration on the next start.
     */
    private long elapsedTime;
    /**
     * onAnimationEnd also runs after cancel(), and this flag keeps that call from reaching
     * endListener.
     */
    private boolean cancelled = false;
    private AnimationEndListener endListener;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 将进度的值转换成对应的角度，因为进度条是圆形的
     */
    private int angleFromValue(float value) {
        // For example, 25 of 100 gives 90°. The int cast truncates, so 33.3 gives 119.
        return (int) (value / maxValue * 360); //[2]
    }

    private void readAttributes(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressBar, defStyleAttr, 0); // [3]
        radius = a.getDimension(1, ScreenUtils.dpToPx(context, 100.0F));
        trackColor = a.getColor(5,
                ContextCompat.getColor(context, R.color.colorPrimary)); // [4]
        centerColor = a.getColor(0,
                ContextCompat.getColor(context, R.color.colorPrimary));
        progressColor = a.getColor(3,
                ContextCompat.getColor(context, R.color.colorPrimary));
        strokeWidth = a.getDimension(2,
                ScreenUtils.dpToPx(context, 10.0F));
        direction = a.getInt(4, 0);
        a.recycle();
    }

    /**
     * 绘制进度条的底层，没有数值的部分
     */
    private void drawTrack(Canvas canvas) {

        // Both x and y use half the width, so the circle is centered correctly only when height is
        // at least the width.
        float center = getWidth() / 2;
        canvas.drawCircle(center, center, radius, trackPaint); //[6]
    }

    /**
     * 绘制进度条
     */
    private void drawProgressArc(Canvas canvas) {
        float angle = angleFromValue(currentValue); //[7]

        // Integer division, so an odd width loses half a pixel.
        int paddingValue = getWidth() / 2;
        RectF oval = new RectF(paddingValue - radius, paddingValue - radius, paddingValue + radius, paddingValue + radius); //[8]

        // A negative sweep draws counterclockwise.
        if (direction == 1) angle = -angle;
        //[9]
        canvas.drawArc(
                oval,
                startAngle,
                angle,
                false,
                progressPaint
        );
    }

    /**
     * 绘制中心的小圆点，这里也用到了 stroke_width
     */
    private void drawCenterDot(Canvas canvas) {

        float paddingValue = getWidth() / 2;
        // The stroke straddles the circle, so the dot stops at the ring's inner edge. For example,
        // a radius of 100 with a stroke of 10 gives 95.
        int radius = (int) (this.radius - (strokeWidth / 2f));
        //[6]
        float distance = paddingValue;
        canvas.drawCircle(distance, distance, radius, centerPaint);
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE); // [10]
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setAntiAlias(true);

        // Set up the progressPaint
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        //设置中心区域的画笔
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerPaint.setAntiAlias(true);
    }

    /**
     * 设置起始角度
     */
    public CircleProgressBar setStartAngle(int angle) {
        startAngle = angle;
        return this;
    }

    /**
     * 设置进度动画的持续时间
     */
    public CircleProgressBar setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void refresh() {
        postInvalidate();
    }

    /**
     * 开始进度条的动画
     */
    public void start() {
        if (animator == null) {
            // Runs from wherever the last pause left currentValue up to maxValue.
            animator = ObjectAnimator.ofFloat(currentValue, maxValue);
            animator.addUpdateListener(animation -> {
                //当值发生变化的时候，调用postInvalidate()方法，使View重绘
                currentValue = (float) animation.getAnimatedValue();
                postInvalidate();
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (cancelled) {
                        Log.d("CircleProgressBar", "onAnimationEnd cause by cancel>warn!");
                    } else {
                        if (endListener != null) {
                            endListener.onAnimationEnd();
                        }
                    }
                    // Cleared after each end so that a later natural end still notifies.
                    cancelled = false;
                }
            });
        }
        // A second start while running is ignored.
        if (animator.isStarted()) {
            Log.d("CircleProgressBar", "startProgressAnim is started>warn!");
            return;
        }
        // The remaining time keeps the speed constant. With 15000 ms total and a pause at 6000,
        // the value goes from 40 to 100 over 9000 ms. elapsedTime must stay below duration,
        // because a negative duration is rejected.
        animator.setDuration(duration - elapsedTime);
        animator.start();
    }

    public void pause() {
        if (animator != null) {
            // getCurrentPlayTime counts only this run, so it is summed. Discarding the animator
            // makes the next start build a fresh one from currentValue.
            elapsedTime += animator.getCurrentPlayTime();
            animator.cancel();
            animator = null;
        }
    }

    public void reset() {
        // Stops and discards the animator first, so its update listener cannot overwrite the zero
        // set below.
        pause();
        currentValue = 0;
        elapsedTime = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画底部的圆
        drawTrack(canvas);
        //画进度条
        drawProgressArc(canvas);
        //画中心的小圆点
        drawCenterDot(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width; // [11]
        // Any mode other than EXACTLY takes 2 × radius + stroke so the outer stroke edge fits. For
        // example, a radius of 100 with a stroke of 10 gives 210.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = (int) (strokeWidth + 2 * radius);
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = (int) (strokeWidth + 2 * radius);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height); // [13]
    }

    public void setOnProgressAnimationEndListener(AnimationEndListener listener){
        this.endListener = listener;
    }

    public interface AnimationEndListener{
        void onAnimationEnd();
    }

    /*
     [1]
     maxValue: The animation value runs between 0 - 100.

     [2]
     This is used to convert the currentValue to an angle value so that
     the arc can be drawn the appropriate amount.

     [3]
     This uses the attrs and default style to get the attribute values.

     [4]
     Each of the attribute values falls back to a default value in case it is not provided.

     [6]
     The center is at half of the width.

     [7]
     Use the view's current value to compute the angle.

     [8]
     This creates a square RectF oval around the center whose sides are twice the radius.

     [9]
     This method draws the arc from the start angle over the arc angle.
     1-st number: Start angle — where the progress begins
     2-nd number: Arc angle — in degrees, so 360 would be a full circle; negated when direction is 1
     Boolean (false): The arc isn't fixed to the center (pie shape)
     Paint: The progressPaint needs to be passed here

     [10]
     Setting the Style to STROKE makes the inside transparent.

     [11]
     This allows the view to be the size specified in the layout xml or the default size
     calculated from twice the radius plus the stroke width.

     [13]
     Calling this function is mandatory.
     */
}
