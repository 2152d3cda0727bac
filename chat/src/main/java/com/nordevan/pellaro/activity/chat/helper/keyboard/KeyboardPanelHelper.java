package com.nordevan.pellaro.activity.chat.helper.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天输入栏的软键盘和底部面板（录音/功能菜单/表情）的切换：同一时刻最多显示键盘或一个面板.
 * 每个面板有一个按钮，按钮和面板用同一个key关联.
 */
public class KeyboardPanelHelper {

    private final Activity activity;
    private final Map<Integer, View> panels;
    private final Map<Integer, View> buttons;
    private final View anchorView;
    private final EditText editText;
    private final View inputBar;
    private OnPanelBtnClickListener onPanelBtnClickListener;
    private OnKeyboardStateListener onKeyboardStateListener;
    /**
     * Key of the panel shown, -1 when none.
     */
    private int currentKey = -1;
    private boolean keyboardShown = false;
    private boolean keyboardEnabled = true;
    private boolean panelEnabled = true;

    /**
     * 面板按钮点击后的决定：onResult(true) 拦截（不显示面板），onResult(false) 显示面板.
     */
    public interface KeyboardPanelItem {
        void onResult(boolean intercept);
    }

    public interface OnPanelBtnClickListener {
        void onPanelBtnClick(int key, View currentPanel, KeyboardPanelItem panelItem);
    }

    public interface OnKeyboardStateListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();

        void onPanelShow(int key);

        void onPanelHide(int key);
    }

    private KeyboardPanelHelper(Builder builder) {
        this.activity = builder.activity;
        this.panels = builder.panels == null ? new HashMap<Integer, View>() : builder.panels;
        this.buttons = builder.buttons == null ? new HashMap<Integer, View>() : builder.buttons;
        this.anchorView = builder.anchorView;
        this.editText = builder.editText;
        this.inputBar = builder.inputBar;
        // All panels start closed; the keyboard or one panel is opened on demand.
        for (View panel : panels.values()) {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }
        for (Map.Entry<Integer, View> entry : buttons.entrySet()) {
            final int key = entry.getKey();
            View button = entry.getValue();
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClick(key);
                    }
                });
            }
        }
        if (editText != null) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keyboardEnabled && currentKey != -1) {
                        hidePanel();
                        showSoftKeyboard();
                    }
                }
            });
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void setOnPanelBtnClickListener(OnPanelBtnClickListener listener) {
        this.onPanelBtnClickListener = listener;
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.onKeyboardStateListener = listener;
    }

    private void onButtonClick(final int key) {
        if (!panelEnabled) {
            return;
        }
        if (currentKey == key) {
            // A second tap on the same button goes back to the keyboard.
            hidePanel();
            if (keyboardEnabled) {
                showSoftKeyboard();
            }
            return;
        }
        final View panel = panels.get(key);
        KeyboardPanelItem item = new KeyboardPanelItem() {
            @Override
            public void onResult(boolean intercept) {
                if (!intercept) {
                    showPanel(key);
                }
            }
        };
        if (onPanelBtnClickListener != null) {
            onPanelBtnClickListener.onPanelBtnClick(key, panel, item);
        } else {
            item.onResult(false);
        }
    }

    private void showPanel(int key) {
        hideSoftKeyboard();
        if (currentKey != -1 && currentKey != key) {
            hidePanel();
        }
        View panel = panels.get(key);
        if (panel == null) {
            return;
        }
        panel.setVisibility(View.VISIBLE);
        currentKey = key;
        if (onKeyboardStateListener != null) {
            onKeyboardStateListener.onPanelShow(key);
        }
    }

    /**
     * 隐藏当前显示的面板.
     */
    public void hidePanel() {
        if (currentKey == -1) {
            return;
        }
        int key = currentKey;
        View panel = panels.get(key);
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        currentKey = -1;
        if (onKeyboardStateListener != null) {
            onKeyboardStateListener.onPanelHide(key);
        }
    }

    public void setPanelVisible(int key, boolean visible) {
        if (visible) {
            showPanel(key);
        } else if (currentKey == key) {
            hidePanel();
        } else {
            View panel = panels.get(key);
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }
    }

    public boolean isPanelShown(int key) {
        return currentKey == key;
    }

    public boolean isPanelShowing() {
        return currentKey != -1;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * 页面告知软键盘的状态；键盘弹出时收起面板.
     */
    public void setKeyboardOpen(boolean open) {
        if (open == keyboardShown) {
            if (!open) {
                hideSoftKeyboard();
            }
            return;
        }
        keyboardShown = open;
        if (open) {
            hidePanel();
            if (onKeyboardStateListener != null) {
                onKeyboardStateListener.onSoftKeyboardShow();
            }
        } else {
            hideSoftKeyboard();
            if (onKeyboardStateListener != null) {
                onKeyboardStateListener.onSoftKeyboardHide();
            }
        }
    }

    public void setKeyboardEnabled(boolean enabled) {
        this.keyboardEnabled = enabled;
        if (editText != null) {
            editText.setFocusable(enabled);
            editText.setFocusableInTouchMode(enabled);
        }
        if (!enabled) {
            hideSoftKeyboard();
        }
    }

    public void setPanelEnabled(boolean enabled) {
        this.panelEnabled = enabled;
        for (View button : buttons.values()) {
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
        if (!enabled) {
            hidePanel();
        }
    }

    /**
     * 收起所有面板.
     */
    public void reset() {
        hidePanel();
        for (View panel : panels.values()) {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }
    }

    public void release() {
        onPanelBtnClickListener = null;
        onKeyboardStateListener = null;
        for (View button : buttons.values()) {
            if (button != null) {
                button.setOnClickListener(null);
            }
        }
    }

    private void showSoftKeyboard() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftKeyboard() {
        View target = editText != null ? editText : anchorView;
        if (target == null) {
            target = inputBar;
        }
        if (target == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Map<Integer, View> panels;
        private Map<Integer, View> buttons;
        private View anchorView;
        private EditText editText;
        private View inputBar;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder panels(Map<Integer, View> panels) {
            this.panels = panels;
            return this;
        }

        public Builder buttons(Map<Integer, View> buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder anchor(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder editText(EditText editText) {
            this.editText = editText;
            return this;
        }

        public Builder inputBar(View inputBar) {
            this.inputBar = inputBar;
            return this;
        }

        public KeyboardPanelHelper build() {
            return new KeyboardPanelHelper(this);
        }
    }
}
