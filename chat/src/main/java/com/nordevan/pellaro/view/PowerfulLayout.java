/*
 * A FrameLayout that can be pinch-zoomed and, once enlarged, dragged. Two-finger touch events go
 * to a ScaleGestureDetector that scales the whole layout through setScaleX/Y. One-finger events go
 * to a ViewDragHelper, which captures children only while the committed scale is above 1 and
 * clamps their offsets to the enlarged area. The fields scale, lastScaleTime, dragEnabled and the
 * view size are shared between the touch handler, the scale listener and the drag callback.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Description: 自定义  可以拖动
 */
public class PowerfulLayout extends FrameLayout {
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Committed zoom factor, updated only in onScaleEnd; onScale and the drag clamps both read it.
     */
    private float scale = 1.0f;
    private float pendingScale;
    /**
     * Single-finger events within 200 ms after this time are ignored.
     */
    private long lastScaleTime;
    private ViewDragHelper dragHelper;
    private int viewHeight, viewWidth;
    private boolean dragEnabled = true;

    public PowerfulLayout(Context context) {
        super(context);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dragHelper = ViewDragHelper.create(this, dragCallback);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // The result of super is discarded; interception is decided only by the drag helper.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth(); //宽度
        viewHeight = getMeasuredHeight(); //高度
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // ACTION_POINTER_2_DOWN (second finger down) re-enables dragging; every multi-touch event
        // is handed to the scale detector and its result returned.
        if(pointerCount > 1) { //多点触控（判断缩放）
            int action = event.getAction();
            switch(action) {
                case MotionEvent.ACTION_POINTER_2_DOWN: // 第二个点触屏，手势开始
                    dragEnabled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN: // 第一个点触屏，结束拖动
                    dragEnabled = false;
                    break;
            }
            return scaleDetector.onTouchEvent(event);
        }else { //单点触控
            //屏蔽触控0.2s内的行为，防止多点触控释放后第一个点出屏
            if(System.currentTimeMillis() - lastScaleTime > 200 && dragEnabled) {
                try {
                    dragHelper.processTouchEvent(event);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        }
        // Returned for single-finger events inside the 200 ms window or while dragging is
        // disabled.
        return false;
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // onScale returns false, so the detector keeps the previous span at its value from
            // gesture start, and the difference is the total change so far. It is divided by 1000
            // and added to the committed scale: with scale 1.0 and a span going from 300 to 500 px
            // the result is 1.2. Values of 0.5 or below are not applied.
            float origin = detector.getPreviousSpan();
            float stop = detector.getCurrentSpan();
            if(stop < origin) {
                pendingScale = scale - (origin - stop)/1000;
            }else {
                pendingScale = scale + (stop - origin)/1000;
            }
            if(pendingScale > 0.5) {
                setScaleX(pendingScale);
                setScaleY(pendingScale);
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Commits the scale actually applied, which stays at the last value above 0.5 if the
            // final pendingScale was lower.
            scale = getScaleX();
            lastScaleTime = System.currentTimeMillis();
        }
    }

    // 重写ViewDragHelper.Callback处理拖动事件
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Children can only be grabbed while the layout is zoomed beyond 1.
            return scale > 1.0f; // 只响应放大后的
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The layout scales about its centre, so a child may move half the extra size in
            // either direction: with height 1000 and scale 1.5, top is clamped to [-250, 250].
            if(top < (viewHeight - viewHeight * scale)/2) {
                top = (int) (viewHeight - viewHeight * scale)/2;
            }
            if(top > (viewHeight * scale - viewHeight)/2) {
                top = (int) (viewHeight * scale - viewHeight)/2;
            }
            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if(left < (viewWidth - viewWidth * scale)/2) {
                left = (int) (viewWidth - viewWidth * scale)/2;
            }
            if(left > (viewWidth * scale - viewWidth)/2) {
                left = (int) (viewWidth * scale - viewWidth)/2;
            }

            return left;
        }

    };

}
