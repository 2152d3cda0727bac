/*
 * An emoji-capable text field with the same two optional hooks. A set InputLimitConnectionFilter
 * wraps the input connection the keyboard receives. A set DealPasteListener replaces the default
 * handling of the paste menu command. Both hooks start unset, so the field behaves like
 * EmojiconEditText until a setter is called.
 */
package com.nordevan.pellaro.view.inputlimit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class InputOverLimitEmojiEditText extends EmojiconEditText {
    private DealPasteListener pasteListener;
    private InputLimitConnectionFilter inputListener;

    public InputOverLimitEmojiEditText(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InputOverLimitEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputOverLimitEmojiEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is applied per connection creation, so a filter set after the keyboard
        // connected takes effect on the next connection.
        if(inputListener != null) {
            return inputListener.wrapInputConnection(super.onCreateInputConnection(outAttrs));
        }else {
            return super.onCreateInputConnection(outAttrs);
        }
    }

    public void setDealInputListener(InputLimitConnectionFilter listener) {
        this.inputListener = listener;
    }

    /**
     * 解决粘贴问题
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Paste goes to the listener and never reaches the parent; every other menu id, including
        // paste with no listener, uses the default handling.
        if (id == android.R.id.paste && pasteListener != null) {
            return pasteListener.dealPaste();
        }
        return super.onTextContextMenuItem(id);
    }

    public void setDealPasteListener(DealPasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }
}
