/*
 * A FrameLayout that inflates view_loading_history_msg into itself and forwards prompt text to the
 * tv_prompt view inside it.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * 加载历史消息的过程view
 */
public class LoadingHistoryMsgView extends FrameLayout {

    private TextView promptView;

    public LoadingHistoryMsgView(Context context) {
        this(context, null);
    }

    public LoadingHistoryMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingHistoryMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true the layout becomes this view's child and inflate returns this, so
        // tv_prompt is found among its descendants.
        View contentView =  LayoutInflater.from(context).inflate(R.layout.view_loading_history_msg, this, true);
        promptView = contentView.findViewById(R.id.tv_prompt);
    }

    /**
     * Every constructor chains into initView, so promptView is set before any setter can run.
     */
    public void setText(int textId){
        promptView.setText(textId);
    }

    public void setText(String text){
        promptView.setText(text);
    }
}
