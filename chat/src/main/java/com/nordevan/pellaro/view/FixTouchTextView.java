/*
 * An emoji text view whose touch listener resolves ClickableSpan taps itself when the text is a
 * SpannableString. On UP it maps the touch point to a character offset and calls the first span
 * found there; when there is none it calls NoSpanClickListener. For SpannedString text the
 * listener returns false so normal TextView handling runs. For any other text, and every action on
 * SpannableString text, the event is consumed.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

/**
 * 处理文本中可点击span的点击，点击非span区域时回调监听。
 */
public class FixTouchTextView extends EmojiconTextView {

    /**
     * May be null; then taps outside spans do nothing.
     */
    NoSpanClickListener noSpanClickListener;

    public FixTouchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchListener();
    }

    public FixTouchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixTouchTextView(Context context) {
        this(context, null);
    }

    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                TextView textView = (TextView) view;
                CharSequence originCharSeq = textView.getText();
                if (originCharSeq instanceof SpannableString) {
                    if (action == MotionEvent.ACTION_UP) {
                        //坐标转成文字中的下标
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Moves from view coordinates to layout coordinates: a touch at x 50 with
                        // total left padding 16 and scrollX 0 lands at x 34.
                        x -= textView.getTotalPaddingLeft();
                        y -= textView.getTotalPaddingTop();
                        x += textView.getScrollX();
                        y += textView.getScrollY();

                        Layout layout = textView.getLayout();
                        int line = layout.getLineForVertical(y);
                        // getOffsetForHorizontal returns the nearest offset on the line, so a tap
                        // past a line's end maps to its last character.
                        int off = layout.getOffsetForHorizontal(line, x);
                        // A zero-length range asks for spans at off; when several are found only
                        // the first is clicked.
                        ClickableSpan[] spans = ((SpannableString) originCharSeq).getSpans(off, off, ClickableSpan.class);
                        //判断触摸处是否是可点击的文字
                        if(spans.length != 0) {
                            spans[0].onClick(textView);
                        }else if(noSpanClickListener != null){
                            noSpanClickListener.onNoSpanClick(view);
                        }
                    }
                //SpannedString不拦截触摸事件
                }else if (originCharSeq instanceof SpannedString){
                    // Returning false leaves the event to TextView's own touch handling.
                    return false;
                }
                // Consuming DOWN as well as UP keeps TextView's own handling out for
                // SpannableString and any other text type.
                return true;
            }
        });
    }


    public void setNoSpanClickListener(NoSpanClickListener noSpanClickListener) {
        this.noSpanClickListener = noSpanClickListener;
    }

    public interface NoSpanClickListener{
        void onNoSpanClick(View view);
    }
}
