/*
 * EditText that turns delete actions from the input method into a callback. Its input connection
 * wraps the standard one. A one-character backward delete is turned into a DEL key down and up.
 * Any DEL key-down event is then routed to the registered DelKeyEventListener instead of the
 * wrapped connection, so that event deletes nothing itself. Without a listener, events pass
 * through unchanged.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * @Description: 重写此类是为了实现监测删除键的功能
 */
public class SecurityEditText extends EditText {

    /** * 监听删除键点击的接口
     */
    public interface DelKeyEventListener {
        void onDelete();
    }

    /**
     * Null until setDelKeyEventListener is called; while null, deletes behave like a plain
     * EditText.
     */
    private DelKeyEventListener delKeyListener;

    public SecurityEditText(Context context) {
        super(context);
    }

    public SecurityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurityEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelKeyEventListener(DelKeyEventListener delKeyListener) {
        this.delKeyListener = delKeyListener;
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the framework connection so deletes from the input method can be intercepted. The
        // true flag makes the wrapper mutable, so setTarget may change its target.
        return new SecurityInputConnection(super.onCreateInputConnection(outAttrs), true);
    }
    /**
     * 这个View-SecurityEditText使用的InputConnection，
     * 区别在于监听是否按了删除键，以此为基础是为了监听验证码输入框删除动作
     */
    private class SecurityInputConnection extends InputConnectionWrapper {

        public SecurityInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean sendDownRet, sendUpRet;
            // Only a single character before the cursor is turned into key events. Other requests,
            // e.g. (2, 0) or (0, 1), go to the wrapped connection unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                sendDownRet = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                /* 按下事件失败时不再发送抬起事件 */
                sendUpRet = sendDownRet && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                // Succeeds only if both events were accepted. With a listener set, the down event
                // returns true, and the up event then goes to the wrapped connection.
                return (sendDownRet && sendUpRet);
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only DEL down is intercepted, so each delete calls onDelete once while the up event
            // still reaches the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && delKeyListener != null) {
                /* 有监听时删除键按下事件交给监听处理 */
                delKeyListener.onDelete();
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }
}
