/*
 * Draws a circular record button and turns a press-and-hold into recording callbacks. Holding for
 * half the system long-press timeout runs startRecord, which starts two Handler message loops: one
 * grows the inner filled circle, the other measures elapsed time for the progress arc. Both loops
 * call postInvalidate, and onDraw paints from the fields they update. Releasing or cancelling the
 * touch stops the loops and notifies the listener.
 */
package com.nordevan.pellaro.view.smallvideo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nordevan.pellaro.R;

/**
 * 录制、开始
 */
public class RecordStartView extends View {


    /**
     * These are final fields with constant initialisers, so they count as constant expressions,
     * which the switch cases need.
     */
    public final int scaleMessageWhat = 100;
    public final int progressMessageWhat = 101;
    public int strokeWidth, ringColor, progressColor, fillColor;
    //录制时间
    private int maxTime;
    //控件宽高
    private int viewWidth, viewHeight;
    //中心点坐标
    private int centerX, centerY;
    private int radius;
    //画笔
    private Paint fillPaint, ringPaint, progressPaint;
    //逐渐放大比例
    private float scale;
    //开始录制时间
    private long startTime;
    //已经录制时间
    private float elapsedTime;
    private long progressInterval = 100L;
    private boolean recording = false;

    public RecordStartView(Context context) {
        this(context, null);
    }

    public RecordStartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the RecordStartView styleable, with defaults of white
        // ring and fill, green progress, a 20 px stroke and a 10000 ms maximum.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordStartView);
        //获取自定义属性
        ringColor = array.getColor(1, Color.WHITE);
        progressColor = array.getColor(3, Color.GREEN);
        fillColor = array.getColor(0, Color.WHITE);
        strokeWidth = array.getDimensionPixelOffset(4, 20);
        maxTime = array.getInt(2, 10000);
        array.recycle();
        //初始化画笔
        //实心部分
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        //圆环
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        //进度
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                startRecord();
            }
        };
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message from either loop widens the ring by one pixel until the ring reaches
            // half the width minus half the stroke.
            if (radius < centerX - strokeWidth / 2) {
                radius += 1;
            }

            switch (msg.what) {
                case scaleMessageWhat:
                    // Scale starts at 0 and rises by 0.05 every 8 ms, so the fill reaches about
                    // 0.8 of the radius after roughly 16 steps.
                    if (scale < 0.8) {
                        scale += (float) 0.05;
                        postInvalidate();
                        handler.sendEmptyMessageDelayed(scaleMessageWhat, 8L);
                    }
                    break;
                case progressMessageWhat:
                    // The limit is checked before elapsed time is recomputed, so the last stored
                    // value can be at maxTime or a little past it.
                    if (elapsedTime < maxTime) {
                        elapsedTime = System.currentTimeMillis() - startTime;
                        postInvalidate();
                        handler.sendEmptyMessageDelayed(progressMessageWhat, progressInterval);
                    }
                    break;
            }
        }
    };

    /**
     * 绘制内部图形
     */
    private void drawFill(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius * scale, fillPaint);
    }

    RecordButtonListener recordButtonListener;

    /**
     * 开始录制
     */
    private void startRecord() {
        // recording is set only when a listener exists, but the timers start either way.
        if (recordButtonListener != null) {
            recording = true;
            recordButtonListener.onRecordStart();
        }

        startTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(scaleMessageWhat, 10L);
        handler.sendEmptyMessageDelayed(progressMessageWhat, progressInterval);
    }

    /**
     * 绘制外层圆圈
     */
    private void drawRing(Canvas canvas) {
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, ringPaint);
    }

    /**
     * 绘制进度条
     */
    private void drawProgress(Canvas canvas) {
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);
        // The sweep starts at the top (-90 degrees) and grows clockwise; 2500 ms out of 10000 ms
        // gives 90 degrees.
        canvas.drawArc(oval, -90, elapsedTime * 1.0f / maxTime * 360, false, progressPaint);
    }

    Runnable longPressRunnable;

    /**
     * dp转pix
     */
    public int dp2px(int dpVal) {
        // Adding 0.5 rounds to the nearest pixel; at density 3, 100 dp gives 300 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

    /**
     * 录制结束，重置
     */
    public void reset() {
        // Only elapsed time is cleared, which hides the arc; scale and radius keep their values.
        elapsedTime = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制内部图形
        drawFill(canvas);
        drawRing(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Leaves half the stroke plus a 10 px margin inside the edge: a 300 px view with a 20 px
        // stroke starts at radius 130, and the handler can grow it to 140.
        radius = getWidth() / 2 - strokeWidth / 2 - 10;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST, as with wrap_content, falls back to 100 dp for that side.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = dp2px(100);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = dp2px(100);
        }
        // Both sides take the smaller size so the view stays square; an exact 400 px width with a
        // wrap height at density 2 gives 200x200.
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Releasing before this delay removes the callback, so startRecord never runs.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                elapsedTime = 0;
                scale = 0;
                handler.removeMessages(progressMessageWhat);
                handler.removeMessages(scaleMessageWhat);
                // Cancel fires only if recording never started, yet onRecordEnd follows every
                // release, so a quick tap produces cancel and then end.
                if (!recording && recordButtonListener != null) {
                    recordButtonListener.onRecordCancel();
                }
                if (recordButtonListener != null) {
                    recordButtonListener.onRecordEnd();
                }
                recording = false;
                break;
        }
        // Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this view.
        return true;
    }

    /**
     * 自定义属性 录制总时间
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * 录制按钮观察者
     */
    public interface RecordButtonListener {
        void onRecordStart();

        void onRecordEnd();

        void onRecordCancel();
    }

    public void setOnRecordButtonListener(RecordButtonListener listener) {
        this.recordButtonListener = listener;
    }

}
