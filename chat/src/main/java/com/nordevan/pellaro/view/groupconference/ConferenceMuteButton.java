/*
 * Turns raw touches on a progress-style button into three callbacks. A release within 500 ms of
 * the press fires onTap. When long press is enabled, a delayed Runnable on the view's Handler
 * fires onLongPressStart after 500 ms, and the following release or cancel fires onLongPressEnd.
 * The longPressTriggered flag is set by the Runnable and cleared on release or cancel, and it is
 * what ties each end callback to a preceding start. Alongside those callbacks the inherited
 * drawing state is switched between a pressing look and an initial look.
 */
package com.nordevan.pellaro.view.groupconference;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pellaro.commonlib.views.DonutProgress;
import com.nordevan.pellaro.R;

/**
 * 会议静音按钮：短按触发点击回调，可长按时按住超过500毫秒触发长按开始回调，松开后触发长按结束回调
 */
public class ConferenceMuteButton extends DonutProgress {

    /**
     * Resolved once in initView from the transparent colour resource and passed to both inherited
     * drawing setters.
     */
    private int backgroundColor;
    private boolean longClickEnable = false;//是否可以长按
    private long pressStartTime;//按下去的起始时间

    private float downRawX;//第一个点击X
    private float downRawY;//第一个点击Y
    private float currentRawX;//当前点击X
    private float currentRawY;//当前点击Y
    private float upRawX;//抬起时X
    private LongPressTask longPressTask;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view, which is where onTouchEvent also runs.
     */
    private Handler handler = new Handler();//延时执行
    /**
     * True only from the moment the delayed task runs until the next ACTION_UP or ACTION_CANCEL;
     * it decides whether a long release fires onLongPressEnd.
     */
    private boolean longPressTriggered = false;

    public ConferenceMuteButton(Context context) {
        this(context, null);
    }

    public ConferenceMuteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConferenceMuteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * 初始化控件
     */
    private void initView(Context context) {
        backgroundColor = context.getResources().getColor(R.color.transparent);
        initBackgroundPaint();
    }

    /**
     * 点击回调
     */
    private void loadInnerBitmap() {
        //被点击，做相应处理
        if(listener != null){
            // Whatever the method name says, this only forwards a tap; it is reached from
            // ACTION_UP when the press lasted 500 ms or less.
            listener.onTap();
        }
    }

    /**
     * 长按事件计时周期中画笔颜色
     */
    private void initTextPaint() {
        // Switches to the pressing look before notifying the listener; it is reached only from
        // LongPressTask.run.
        initUnfinishedPaint();
        if(listener != null){
            listener.onLongPressStart();
        }
    }

    /**
     * 长按事件计时完成后画笔颜色
     */
    private void initFinishedPaint() {
        // Restores the initial look and reports the end of a long press; called from ACTION_UP and
        // ACTION_CANCEL, and only when longPressTriggered was set.
        initBackgroundPaint();
        if(listener != null){
            listener.onLongPressEnd();
        }
    }

    /**
     * 设置长按事件计时未完成景色画笔
     */
    private void initUnfinishedPaint() {
        setPressingStatus("", backgroundColor);
    }

    /**
     * 设置背景画笔
     */
    private void initBackgroundPaint() {
        setInit("", backgroundColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentRawX = event.getRawX();
        currentRawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                pressStartTime = System.currentTimeMillis();
                // With long press disabled no task is posted, so a hold longer than 500 ms fires
                // nothing on release.
                if (longClickEnable) {
                    longPressTask = new LongPressTask();
                    handler.postDelayed(longPressTask, 500);//延时运行
                }
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                // Removing the pending task first stops a quick release from also starting a long
                // press later. Example: down at t=0 and up at t=300 fires onTap, and the task due
                // at t=500 never runs.
                handler.removeCallbacks(longPressTask);
                if (System.currentTimeMillis() - pressStartTime <= 500) {//onClick操作
                    handler.removeCallbacks(longPressTask);
                    loadInnerBitmap();
                } else if (longPressTriggered) {//长按事件结束
                    handler.removeCallbacks(longPressTask);
                    longPressTriggered = false;
                    longPressTask = null;
                    initFinishedPaint();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                if (longPressTriggered) {
                    longPressTriggered = false;
                    longPressTask = null;
                    initFinishedPaint();
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the whole gesture, which the
        // ACTION_UP and ACTION_CANCEL handling depends on.
        return true;
    }

    /**
     * Runs on the handler 500 ms after ACTION_DOWN unless it is removed first. It sets the flag
     * before notifying, so the later release is recognised as the end of a long press.
     */
    public class LongPressTask implements Runnable {

        @Override
        public void run() {
            longPressTriggered = true;//设置长按开启
            initTextPaint();
        }
    }

    /**
     * 设置内部图片
     */
    public void setInnerDrawableResId(int resId) {
        setInnerDrawable(resId);
    }


    /**
     * 设置是否可以长按
     */
    public void setLongClickEnable(boolean longClickEnable) {
        this.longClickEnable = longClickEnable;
    }

    /**
     * Nullable; every callback path checks for null, so with no listener touches are consumed
     * silently.
     */
    public MuteButtonTouchListener listener;

    public void setMuteButtonTouchListener(MuteButtonTouchListener listener) {
        this.listener = listener;
    }

    public interface MuteButtonTouchListener {
        void onTap();

        void onLongPressStart();

        void onLongPressEnd();
    }
}
