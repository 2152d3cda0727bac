/*
 * Sorts each touch gesture on the chat input into a click or a scroll and reports it to an
 * optional listener. onTouchEvent records the down point and watches vertical travel during moves.
 * When the gesture ends it calls onClick or onScroll and shows or hides the cursor.
 */
package com.nordevan.pellaro.view.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ChatInputEditText;

public class ScrollListenChatInputEditText extends ChatInputEditText {

    /**
     * May be null, in which case every callback is skipped.
     */
    private OnOperateListener operateListener;

    public interface OnOperateListener {
        //点击
        void onClick();

        //滑动
        void onScroll();
    }

    //标记是否在点击
    boolean touching = false;

    /**
     * Coordinates of the last ACTION_DOWN, in pixels truncated to int.
     */
    int downX;
    int downY;

    //标记是否在滑动
    boolean scrolling = true;

    /**
     * 设置监听器
     */
    public void setmOnOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * 获取监听器
     */
    public OnOperateListener getmOnOperateListener() {
        return this.operateListener;
    }

    public ScrollListenChatInputEditText(Context context) {
        super(context);
    }

    public ScrollListenChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenChatInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tempX = -1;
        int tempY = -1;
        int moveX;
        int moveY;
        tempX = (int) event.getX();
        tempY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = tempX;
                downY = tempY;
                touching = true;
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = downX;
                // Only vertical travel counts: a down at y=100 and a move to y=125 give 25, which
                // is over the 20 pixel threshold.
                moveY = Math.abs(tempY - downY);
                if (moveY > 20 && operateListener != null && touching) {
                    LogUtils.debug("TouchEditTextView", "onTouchEvent:scroll!");
                    operateListener.onScroll();
                    scrolling = true;
                    // Clearing touching makes onScroll fire at most once per gesture while moving.
                    touching = false;
                }
                break;
            default://up, cancel, etc.
                touching = false;
                if (operateListener != null) {
                    // A scrolled gesture gets onScroll a second time here, while one that never
                    // moved past 20 pixels counts as a click and shows the cursor.
                    if (scrolling) {
                        LogUtils.debug("TouchEditTextView", "onTouchEvent:default:scroll!");
                        operateListener.onScroll();
                        setCursorVisible(false);
                    } else {
                        LogUtils.debug("TouchEditTextView", "onTouchEvent:default:onClick!");
                        operateListener.onClick();
                        setCursorVisible(true);
                    }
                }
                break;
        }
        // Every event still goes to the base class, whose result is returned.
        return super.onTouchEvent(event);
    }

}
