/*
 * A text field with a clear action that lets outside code hook two input paths. When an
 * InputLimitConnectionFilter is set, the keyboard receives whatever connection it returns after
 * wrapping the platform connection. When a DealPasteListener is set, the paste menu command goes
 * to it instead of the default paste. Both hooks start unset, so the field acts like its parent
 * until a setter is called.
 */
package com.nordevan.pellaro.view.inputlimit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.nordevan.pellaro.view.ClearEditText;

public class InputOverLimitClearEditText extends ClearEditText {
    private InputLimitConnectionFilter inputListener;
    private DealPasteListener pasteListener;

    public InputOverLimitClearEditText(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InputOverLimitClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputOverLimitClearEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The filter is consulted only when the system creates a connection, so a filter set later
        // applies from the next connection.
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
        // Only paste is diverted, and the default paste is skipped entirely; the listener's result
        // reports whether the menu action was handled.
        if (id == android.R.id.paste && pasteListener != null) {
            return pasteListener.dealPaste();
        }
        return super.onTextContextMenuItem(id);
    }

    public void setDealPasteListener(DealPasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }
}
