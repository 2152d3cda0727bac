/*
 * Draws a pie slice over the image for progress 1 to 99, growing clockwise from the top. Progress
 * can be set directly, or walked toward a target one unit per posted step. Both routes go through
 * setProgress, which clamps the value, redraws the view and tells the listener about each change.
 * An animationTarget of -1 means no animation; pause keeps the target so resume can continue,
 * while stopAnimating and complete drop it.
 */
package com.nordevan.pellaro.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 饼状进度控件：在图片（暂停/播放图标）上画出0到100的进度扇形，可以动画方式推进.
 */
public class ProgressPieView extends ImageView {

    private static final int MAX = 100;
    /**
     * Milliseconds per animation step.
     */
    private static final int ANIMATION_STEP_DELAY = 15;

    protected int progress;
    /**
     * -1 means no animation is pending; any value from 0 to 100 is the target being walked toward.
     */
    private int animationTarget = -1;
    private boolean paused;
    private OnProgressListener onProgressListener;
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieRect = new RectF();

    /**
     * Each run moves progress one unit toward the target and reposts itself. A walk from 0 to 100
     * takes 100 steps of 15 ms, about 1.5 s plus frame delays, and reaching the target clears it.
     */
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (animationTarget < 0 || paused) {
                return;
            }
            if (progress < animationTarget) {
                setProgress(progress + 1);
                postDelayed(this, ANIMATION_STEP_DELAY);
            } else if (progress > animationTarget) {
                setProgress(progress - 1);
                postDelayed(this, ANIMATION_STEP_DELAY);
            } else {
                animationTarget = -1;
            }
        }
    };

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        piePaint.setColor(Color.argb(160, 255, 255, 255));
        piePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
    }

    public interface OnProgressListener {
        void onProgressChanged(int cur, int max);

        void onFinish();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return MAX;
    }

    /**
     * 直接设置进度（0..100）.
     */
    public void setProgress(int progress) {
        // Clamps the value to 0..100, so 120 becomes 100. The listener hears only real changes,
        // and onFinish follows onProgressChanged when the value becomes 100, so setting 100 twice
        // finishes only once.
        int value = Math.max(0, Math.min(MAX, progress));
        boolean changed = value != this.progress;
        this.progress = value;
        invalidate();
        if (changed && onProgressListener != null) {
            onProgressListener.onProgressChanged(value, MAX);
            if (value == MAX) {
                onProgressListener.onFinish();
            }
        }
    }

    /**
     * 以动画方式推进到指定进度.
     */
    public void animateProgressTo(int target) {
        animationTarget = Math.max(0, Math.min(MAX, target));
        paused = false;
        // Removing the runnable before posting it keeps a single step chain running when the
        // target changes mid-animation.
        removeCallbacks(animationRunnable);
        post(animationRunnable);
    }

    public void animateProgress(int target) {
        animateProgressTo(target);
    }

    public void stopAnimating() {
        animationTarget = -1;
        removeCallbacks(animationRunnable);
    }

    public void pause() {
        paused = true;
        removeCallbacks(animationRunnable);
    }

    public void resume() {
        paused = false;
        // Restarts the steps only if a target is still pending.
        if (animationTarget >= 0) {
            removeCallbacks(animationRunnable);
            post(animationRunnable);
        }
    }

    /**
     * 进度完成：停止动画并清除扇形.
     */
    public void complete() {
        stopAnimating();
        // progress is assigned directly, bypassing setProgress, so the listener is not told about
        // the reset to 0.
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the step chain so no runnable stays queued for a detached view; the target is
        // kept.
        removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn at 0 or at 100, so the pie disappears once the progress is full.
        if (progress <= 0 || progress >= MAX) {
            return;
        }
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The circle is inset 4 px on each side of the centered square; in a 100×60 view it spans
        // x from 24 to 76 and y from 4 to 56.
        float left = (getWidth() - size) / 2f + 4;
        float top = (getHeight() - size) / 2f + 4;
        pieRect.set(left, top, left + size - 8, top + size - 8);
        // The slice starts at -90 degrees, which is 12 o'clock, and sweeps clockwise; progress 25
        // sweeps 90 degrees.
        canvas.drawArc(pieRect, -90, 360f * progress / MAX, true, piePaint);
        canvas.drawOval(pieRect, strokePaint);
    }
}
