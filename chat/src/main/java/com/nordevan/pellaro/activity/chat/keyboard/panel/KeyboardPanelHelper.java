package com.nordevan.pellaro.activity.chat.keyboard.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches between the soft keyboard and the input panels (e.g. the emoji panel) under an edit
 * box: each switch button opens its panel (closing the keyboard) or, when its panel is open, the
 * keyboard again. The page reports the keyboard's state changes; back first closes what is open.
 */
public class KeyboardPanelHelper {

    /** The page's answer to a switch button: consumed = the panel is not shown. */
    public static class KeyboardPanelItem {
        private boolean consumed;

        public void setConsumed(boolean consumed) {
            this.consumed = consumed;
        }

        public boolean isConsumed() {
            return consumed;
        }
    }

    public interface OnPanelBtnClickListener {
        void onPanelBtnClick(int clickedBtnId, View panelView, KeyboardPanelItem item);
    }

    public interface OnKeyboardStateListener {
        void onSoftKeyboardShow();

        void onPanelShow(int key);

        void onSoftKeyboardHide();

        void onPanelHide(int key);
    }

    private final Activity activity;
    private final Map<Integer, View> panels;
    private final Map<Integer, View> buttons;
    private final View contentLayout;
    private final EditText editText;
    private final View bottomContainer;
    private OnPanelBtnClickListener panelBtnClickListener;
    private OnKeyboardStateListener keyboardStateListener;
    private int shownPanel = -1;
    private boolean keyboardShown;

    private KeyboardPanelHelper(Builder builder) {
        this.activity = builder.activity;
        this.panels = builder.panels == null ? new HashMap<Integer, View>() : builder.panels;
        this.buttons = builder.buttons == null ? new HashMap<Integer, View>() : builder.buttons;
        this.contentLayout = builder.contentLayout;
        this.editText = builder.editText;
        this.bottomContainer = builder.bottomContainer;
        for (View panel : panels.values()) {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }
        for (final Map.Entry<Integer, View> entry : buttons.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            entry.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPanel(entry.getKey());
                }
            });
        }
        if (editText != null) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shownPanel != -1) {
                        hidePanel();
                        showSoftKeyboard(true);
                    }
                }
            });
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void setOnSwitchPanelBtnClickListener(OnPanelBtnClickListener listener) {
        this.panelBtnClickListener = listener;
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    private void switchPanel(int key) {
        if (shownPanel == key) {
            hidePanel();
            showSoftKeyboard(true);
            return;
        }
        View panel = panels.get(key);
        KeyboardPanelItem item = new KeyboardPanelItem();
        if (panelBtnClickListener != null) {
            panelBtnClickListener.onPanelBtnClick(key, panel, item);
        }
        if (item.isConsumed() || panel == null) {
            return;
        }
        hidePanel();
        showSoftKeyboard(false);
        panel.setVisibility(View.VISIBLE);
        shownPanel = key;
        if (keyboardStateListener != null) {
            keyboardStateListener.onPanelShow(key);
        }
    }

    /** Closes the open panel, if any. */
    public void hidePanel() {
        if (shownPanel == -1) {
            return;
        }
        int key = shownPanel;
        View panel = panels.get(key);
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        shownPanel = -1;
        if (keyboardStateListener != null) {
            keyboardStateListener.onPanelHide(key);
        }
    }

    public boolean isPanelShowing() {
        return shownPanel != -1;
    }

    public void showSoftKeyboard(boolean show) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Back pressed: true when it only closed a panel or the keyboard. */
    public boolean interceptBack() {
        if (shownPanel != -1) {
            hidePanel();
            return true;
        }
        if (keyboardShown) {
            showSoftKeyboard(false);
            onSoftKeyboardStateChange(false);
            return true;
        }
        return false;
    }

    /** The page saw the keyboard open or close. */
    public void onSoftKeyboardStateChange(boolean show) {
        if (show == keyboardShown) {
            return;
        }
        keyboardShown = show;
        if (show) {
            hidePanel();
            if (keyboardStateListener != null) {
                keyboardStateListener.onSoftKeyboardShow();
            }
        } else if (keyboardStateListener != null) {
            keyboardStateListener.onSoftKeyboardHide();
        }
    }

    /** The navigation bar appeared or went: the bottom bar is laid out again. */
    public void onNavigationBarChanged(boolean isOpen) {
        if (bottomContainer != null) {
            bottomContainer.requestLayout();
        }
        if (contentLayout != null) {
            contentLayout.requestLayout();
        }
    }

    public void release() {
        for (View button : buttons.values()) {
            if (button != null) {
                button.setOnClickListener(null);
            }
        }
        panelBtnClickListener = null;
        keyboardStateListener = null;
    }

    public static class Builder {
        private final Activity activity;
        private Map<Integer, View> panels;
        private Map<Integer, View> buttons;
        private View contentLayout;
        private EditText editText;
        private View bottomContainer;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPanelViews(Map<Integer, View> panels) {
            this.panels = panels;
            return this;
        }

        public Builder setSwitchButtons(Map<Integer, View> buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder setContentLayout(View contentLayout) {
            this.contentLayout = contentLayout;
            return this;
        }

        public Builder bindEditText(EditText editText) {
            this.editText = editText;
            return this;
        }

        public Builder setBottomContainer(View bottomContainer) {
            this.bottomContainer = bottomContainer;
            return this;
        }

        public KeyboardPanelHelper build() {
            return new KeyboardPanelHelper(this);
        }
    }
}
