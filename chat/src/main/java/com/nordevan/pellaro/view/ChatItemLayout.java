/*
 * Chat-list row that, while select mode is on, claims every touch in onInterceptTouchEvent so its
 * children receive none; with select mode off, children get touches as usual.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nordevan.pellaro.utils.LogUtils;

/**
 * View of chatroom item
 *
 */
public class ChatItemLayout extends LinearLayout {
    private boolean selectMode = false;

    public ChatItemLayout(Context context) {
        super(context);
    }

    public ChatItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.log("ChatItemLayout", "isSelectMode = " + selectMode);
        return selectMode;
    }

    /**
     * The new mode applies from the next touch the layout dispatches.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

}
