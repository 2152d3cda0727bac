/*
 * An emoji-capable text view that scrolls a single line of text horizontally. setScrollingText
 * measures the text with the view's paint, jumps back to the start, and after 2 s begins a handler
 * loop that moves the content scrollStep pixels every 20 ms. When the remaining overflow has been
 * scrolled, the loop pauses and calls the end listener. pauseScroll cancels every pending message
 * and runnable, and detaching from the window pauses scrolling.
 */
package com.nordevan.pellaro.view.groupbulletin;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.nordevan.pellaro.utils.LogUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class ScrollTextView extends EmojiconTextView {
    private String text;
    private float textWidth, scrollOffset = 0;
    private boolean paused = false;
    //滚动步长
    private int scrollStep = 1;
    //文本滚动到最后的回调接口
    private TextScrollEndListener scrollEndListener;

    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // When the text is no wider than the view, this is already true on the first
                // message, so the listener fires about 2 s after the text is set and nothing
                // moves.
                if (isScrolledToEnd()) {
                    LogUtils.error("ScrollTextView11", "Handler:handleMessage:scroll to end! ");
                    pauseScroll();
                    if (scrollEndListener != null) {
                        scrollEndListener.onTextScrollToEnd();
                    }
                } else {
                    // scrollOffset counts pixels scrolled since the last resetScroll, so it stays
                    // in step with the view's horizontal scroll position.
                    scrollOffset += scrollStep;
                    advanceScroll();
                    // A pause requested during this step stops the loop from sending its next
                    // message.
                    if (!paused)
                        sendEmptyMessageDelayed(0, 20);
                }
            }
            super.handleMessage(msg);
        }
    };

    private void resetScroll() {
        scrollTo(0, 0);
    }

    private void advanceScroll() {
        scrollBy(scrollStep, 0);
    }

    /**
     * description: 判断是否已经滚动到最后一个文字了
     */
    private boolean isScrolledToEnd() {
        // Finished once the offset covers the part of the text past the content width. For
        // example, 500 px of text in a 300 px content area stops at offset 200, which is about 4 s
        // at 1 px per 20 ms.
        return textWidth - getActualWidth() <= scrollOffset;
    }

    private int getActualWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void restartScroll() {
        LogUtils.error("ScrollTextView11", "reStart! switcher=" + this);
        scrollOffset = 0;
        // Cancels any running loop. The text jumps back to the start after 2 s and starts moving
        // about 2 s after that.
        pauseScroll();
        //延迟两秒显示，重新开始滚动
        final long firstDelay = 2000;
        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetScroll();
                paused = false;
                scrollHandler.sendEmptyMessageDelayed(0, firstDelay);
            }
        }, firstDelay);
    }

    public void pauseScroll() {
        paused = true;
        // A null token removes every pending message and runnable, including a delayed restart.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Begin scrolling the TextView with the given text.
     */
    public void setScrollingText(String str) {
        text = str;
        scrollOffset = 0;
        Paint tp = getPaint();
        textWidth = tp.measureText(text);
        setText(str);
        // Pausing first cancels the old loop; clearing the flag afterwards lets the new loop send
        // its next messages.
        pauseScroll();
        paused = false;
        resetScroll();
        scrollHandler.sendEmptyMessageDelayed(0, 2000);
    }

    public void setmOnTextScrollToEndListener(TextScrollEndListener listener) {
        this.scrollEndListener = listener;
    }

    public interface TextScrollEndListener {
        void onTextScrollToEnd();
    }
}
