/*
 * An EditText that sends soft-keyboard backspace to a listener instead of the editor.
 * onCreateInputConnection wraps the platform connection in DelKeyInputConnection. That wrapper
 * turns a one-character backward delete into a DEL key press. sendKeyEvent then gives each DEL
 * key-down to delKeyListener when one is set, so the listener, not the field, handles the
 * deletion.
 */
package com.weldefen.vp.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class SecurityEditText extends EditText {
    /**
     * Null until setDelKeyEventListener is called; while it is null, DEL keys and deletes reach
     * the editor as usual.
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

    private class DelKeyInputConnection extends InputConnectionWrapper {

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * 将删除单个字符转成删除按键事件，以便监听删除事件
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a delete of exactly one character before the cursor is converted, and both
            // events go through this class's sendKeyEvent so the listener sees them. Any other
            // range, such as (2, 0) or (0, 1), is deleted normally.
            if (beforeLength == 1 && afterLength == 0) {
                // like backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN is consumed, and returning true means the field never deletes text
            // itself. The matching ACTION_UP falls through to the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyListener != null) {
                delKeyListener.onDelKey();
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every connection handed to the keyboard is wrapped, so both interception paths apply to
        // all soft-keyboard input.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * 设置删除事件监听器
     * @param listener 删除事件监听器
     */
    public void setDelKeyEventListener(DelKeyEventListener listener) {
        delKeyListener = listener;
    }

    /**
     * 监听软键盘删除按钮按下事件
     */
    public interface DelKeyEventListener {
        void onDelKey();
    }
}
