/*
 * An EditText built on InputOverLimitEmojiEditText that keeps a drag from acting like a tap and
 * can report fast vertical swipes. dispatchTouchEvent records the raw DOWN point for the UP check.
 * Once a QuickSlideListener is set, a VelocityTracker follows each gesture from DOWN. The listener
 * is called on each MOVE whose vertical speed passes 1200 px/s.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.nordevan.pellaro.view.inputlimit.InputOverLimitEmojiEditText;

public class FixSlideCursorFocusEditText extends InputOverLimitEmojiEditText {
    private VelocityTracker velocityTracker = null;
    private float downX,downY;
    /**
     * pointerId is the first pointer's id at DOWN and picks which pointer's velocity is read;
     * selectionStart is the cursor position saved at DOWN.
     */
    private int pointerId,selectionStart;//多个手指id位置


    /**
     * 快速滑动监听
     */
    public interface QuickSlideListener {
        void onQuickSlide();
    }

    private QuickSlideListener quickSlideListener;

    public void setQuickSlideListener(QuickSlideListener quickSlideListener) {
        // Setting a listener, even null, switches velocity tracking on.
        quickSlideEnabled = true;
        this.quickSlideListener = quickSlideListener;
    }

    //快速滑动开关
    private boolean quickSlideEnabled;
    public FixSlideCursorFocusEditText(Context context) {
        super(context);
    }

    public FixSlideCursorFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSlideCursorFocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            // recycle returns the tracker to the system pool, and nulling it makes the next DOWN
            // obtain a fresh one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (quickSlideEnabled) {
                    // A tracker left over from a gesture that ended in a far UP is reused here
                    // after its old samples are cleared.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    pointerId = event.getPointerId(0);
                }
                // Raw coordinates are screen-based, so content scrolling inside the field does not
                // change the 10 px test.
                downY=event.getRawY();
                downX=event.getRawX();
                selectionStart = getSelectionStart();
                Log.d("-----down now", "down now");
                isSelected();
                break;
            case MotionEvent.ACTION_MOVE:
                if (quickSlideEnabled) {
                    // computeCurrentVelocity(1000) yields pixels per second; 70 px in 50 ms is
                    // 1400 px/s and calls the listener, and this repeats on every fast MOVE of one
                    // swipe.
                    velocityTracker.addMovement(event);
                    //计算速度
                    velocityTracker.computeCurrentVelocity(1000);
                    //获取速度
                    float yVelocity = velocityTracker.getYVelocity(pointerId);
                    if (Math.abs(yVelocity) > 1200) {
                        if (quickSlideListener != null)
                            quickSlideListener.onQuickSlide();
                    }
                }
                Log.d("-----move now", "move now");
                break;
            case MotionEvent.ACTION_CANCEL:
                // The tracker is released and the CANCEL still reaches the base class below.
                resetVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                // An UP more than 10 px from DOWN on either axis is consumed here and reaches
                // super only as a CANCEL. The tracker is kept and cleared on the next DOWN.
                float upY=event.getRawY();
                float upX=event.getRawX();
                //移动超过10就不触发光标
                if(Math.abs(upY-downY)>10 || Math.abs(upX-downX) >10){
                    Log.d("-----up and move more", "up and move more now");
                    // The copy keeps the UP's coordinates and time and changes only the action, so
                    // the base class ends the gesture without treating it as a tap; the copy is
                    // recycled once dispatched.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                }else {
                    // A short tap releases the tracker and passes the UP on, so the base class
                    // handles it as usual.
                    resetVelocityTracker();
                    Log.d("-----up now", "up now");
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
