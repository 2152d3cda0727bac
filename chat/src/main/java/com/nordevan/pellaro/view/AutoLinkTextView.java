/*
 * A TextView that reports a touch as consumed only when ClickableSpans lie in its current
 * selection range, so other touches fall through to parent views.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 解决内部方法消费事件的问题,
     * 如果text 上没在ClickableSpan 就将该事件给parent 的view
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so the view's own handling, such as any movement method, still sees
        // every event. Its return value is ignored.
        super.onTouchEvent(event);
        Spannable spannable = new SpannableString(getText());
        ClickableSpan[] links = spannable.getSpans(this.getSelectionStart(), this.getSelectionEnd(),
            ClickableSpan.class);
        // Returning false on ACTION_DOWN also means the rest of that gesture is not delivered to
        // this view.
        if (links.length == 0) {
            return false;
        } else {
            return true;
        }
    }
}
