/*
 * A View that covers its area with an opaque white mask and cuts a transparent circle into it at
 * the finger position. Pressing grows the circle towards maxRadius and releasing shrinks it to 0.
 * Each change runs a one-second ObjectAnimator on the "currentRadius" property, whose setter
 * invalidates the view so that onDraw rebuilds the mask. state tracks collapsed, expanding,
 * collapsing and expanded. A TouchActionListener receives down and up events and the movement
 * since the previous event.
 */
package com.nordevan.pellaro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

public class RevealMaskLayout extends View {

    public interface TouchActionListener {
        void onTouchDown();
        void onTouchUp();
        void onTouchMove(float offestX, float offsetY);
    }

    // 0: 未展开  1: 展开动画中  2: 收起动画中  3: 已展开
    private int state = 0;
    /**
     * Set to the view's diagonal, so a circle centred anywhere inside covers the whole view; 300 x
     * 400 gives 500.
     */
    private int maxRadius;
    private int currentRadius;

    /**
     * Updated on every touch event, including moves, so the circle centre follows the finger.
     */
    private float touchX;
    private float touchY;

    private Paint circlePaint;
    private Paint maskPaint;
    private Paint bitmapPaint = new Paint();

    private int viewHeight;
    private int viewWidth;
    private Context context;
    private TouchActionListener touchListener;
    /**
     * Reset after each move, so the offsets passed to onTouchMove are per-event steps rather than
     * totals.
     */
    private float downX, downY;//按下时的坐标

    private ObjectAnimator revealAnimator;
    /**
     * Static and shared by all instances.
     */
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public RevealMaskLayout(Context context) {
        this(context, null);
    }

    public RevealMaskLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealMaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        initMaskPaint();
        initCirclePaint();
    }

    private void drawMask(Canvas canvas) {
        canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
    }

    private void initMaskPaint() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(context.getResources().getColor(R.color.white));
    }

    private void initCirclePaint() {
        circlePaint = new Paint();
        circlePaint.setAlpha(255);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(context.getResources().getColor(R.color.white));
        // CLEAR sets the pixels under the circle to fully transparent in the mask bitmap; the
        // paint colour has no effect in this mode.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void drawRevealCircle(Canvas canvas) {
        canvas.drawCircle(touchX, touchY, currentRadius, circlePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh bitmap is built on every draw. The mask must be drawn before the circle, or the
        // cleared hole would be painted over. Bitmap.createBitmap rejects a zero width or height,
        // so this needs a non-empty measured size.
        Bitmap maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        drawMask(maskCanvas);
        drawRevealCircle(maskCanvas);
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For EXACTLY and AT_MOST specs getDefaultSize returns the spec size, so the view fills
        // whatever space it is offered.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        maxRadius = (int) Math.hypot(viewHeight, viewWidth);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.log("RevealMaskView", "onTouchEvent action->" + event.getAction());
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Collapses only if the circle is expanding or expanded; onTouchUp fires only in
                // that case.
                if (state == 1 || state == 3) {
                    startRevealAnim(false);
                    if (touchListener != null) {
                        touchListener.onTouchUp();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Expands only if the circle is collapsed or collapsing, so pressing during a
                // collapse reverses it from the current radius.
                if (state == 0 || state == 2) {
                    startRevealAnim(true);
                    if (touchListener != null) {
                        touchListener.onTouchDown();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Down at (100, 100) then a move to (110, 95) reports (10, -5); the next move is
                // measured from (110, 95).
                float offsetX = event.getX() - downX;
                float offsetY = event.getY() - downY;
                if (touchListener != null) {
                    touchListener.onTouchMove(offsetX, offsetY);
                }
                downX = event.getX();
                downY = event.getY();
                break;
            }
            default:
                // Other actions, such as extra pointers, get the default View handling and its
                // return value.
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * ObjectAnimator finds this setter by reflection from the name "currentRadius", so it must
     * stay public and keep that name.
     */
    public void setCurrentRadius(int currentRadius) {
        this.currentRadius = currentRadius;
        invalidate();//刷新View
    }

    private void startRevealAnim(boolean isStart) {
        LogUtils.log("RevealMaskView", "startOrEndingRevealAnim isStart->" + isStart);
        // cancel() also delivers onAnimationEnd, so removing the listeners first keeps the
        // cancelled animation from changing state.
        if (revealAnimator != null) {
            revealAnimator.removeAllListeners();
            revealAnimator.cancel();
        }
        // Starts from the current radius so a reversal continues smoothly: released at 200 of 500,
        // the circle shrinks from 200 to 0, still taking the full 1000 ms.
        int start = currentRadius;
        int end = isStart ? maxRadius : 0;

        revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", start, end);
        revealAnimator.setInterpolator(interpolator);
        revealAnimator.setDuration(1000);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LogUtils.log("RevealMaskView", "onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.log("RevealMaskView", "onAnimationEnd");
                if (state == 1) {
                    state = 3;
                } else if (state == 2) {
                    state = 0;
                }
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                LogUtils.log("RevealMaskView", "onAnimationPause");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                LogUtils.log("RevealMaskView", "onAnimationRepeat");
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                LogUtils.log("RevealMaskView", "onAnimationResume");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.log("RevealMaskView", "onAnimationStart");
            }
        });
        revealAnimator.start();
        // Set after start(); the end listener later moves 1 to 3 and 2 to 0.
        state = isStart ? 1 : 2;
    }

    public void setOnTouchActionChangedListener(TouchActionListener touchListener) {
        this.touchListener = touchListener;
    }
}
