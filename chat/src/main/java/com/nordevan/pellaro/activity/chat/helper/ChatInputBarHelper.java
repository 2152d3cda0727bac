package com.nordevan.pellaro.activity.chat.helper;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nordevan.pellaro.view.MutiStateButton;

/**
 * 输入栏左侧的消息模式按钮（普通/阅后即焚/回执），点击依次切换.
 */
public class ChatInputBarHelper {

    private Activity activity;
    private ViewGroup inputBar;
    private final boolean isGroup;
    private MutiStateButton levelButton;

    public ChatInputBarHelper(Activity activity, ViewGroup inputBar, boolean isGroup) {
        this.activity = activity;
        this.inputBar = inputBar;
        this.isGroup = isGroup;
    }

    private MutiStateButton ensureButton() {
        if (levelButton == null && activity != null && inputBar != null) {
            levelButton = new MutiStateButton(activity);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, activity.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = inputBar instanceof LinearLayout ? new LinearLayout.LayoutParams(size, size) : new ViewGroup.LayoutParams(size, size);
            inputBar.addView(levelButton, 0, lp);
            levelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    levelButton.switchState();
                }
            });
        }
        return levelButton;
    }

    /**
     * 初始化模式按钮.
     *
     * @param buttonType 1 切换背景图
     * @param states     各模式的图标
     * @param labels     各模式的说明文字
     * @param listener   模式切换监听
     */
    public void initSwitchLevelButton(int buttonType, int[] states, int[] labels, MutiStateButton.OnStateChangeListener listener) {
        MutiStateButton button = ensureButton();
        if (button != null) {
            button.setVisibility(states == null || states.length == 0 ? View.GONE : View.VISIBLE);
            button.setupWithListener(buttonType, states, labels, listener);
        }
    }

    /**
     * 重新设置可选的模式（回到第一个），保留监听.
     */
    public void showHint(int[] states, int[] labels, int buttonType) {
        MutiStateButton button = ensureButton();
        if (button != null) {
            button.setVisibility(states == null || states.length == 0 ? View.GONE : View.VISIBLE);
            button.setupStates(states, labels, buttonType);
        }
    }

    /**
     * 停止切换（禁用按钮）.
     */
    public void stop() {
        if (levelButton != null) {
            levelButton.setEnabled(false);
        }
    }

    public void setEnabled(boolean enabled) {
        if (levelButton != null) {
            levelButton.setEnabled(enabled);
        }
    }

    public void release() {
        if (levelButton != null) {
            levelButton.release();
        }
        activity = null;
        inputBar = null;
    }
}
