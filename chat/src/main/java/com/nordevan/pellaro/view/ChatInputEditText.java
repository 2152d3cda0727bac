/*
 * Emoji-capable chat input that shows a clear icon in the right compound-drawable slot and reports
 * '@' and space edits. Construction ends in initClearIcon, which picks the icon, hides it,
 * registers this view as its own focus listener and prepends an AtMentionFilter. Changes to text
 * and focus toggle the icon, and a tap on the icon's horizontal strip empties the text. The filter
 * reports mention keystrokes through TextChangeListener only after setIfWatchAtDelete(true).
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.CharUtils;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * 聊天界面的输入框，可以监控@输入和删除键
 */
public class ChatInputEditText extends EmojiconEditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    //控制是否显示清除按钮
    private boolean rightDrawableVisible = true;

    public ChatInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    public ChatInputEditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Returns source unchanged, so the filter never alters input and only observes each edit.
     */
    class AtMentionFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (watchAtDelete) {
                // Fires when exactly one "@" is inserted. When text precedes the insertion point,
                // isWordChar on the character just before the cursor decides.
                if (start == 0 && end == 1 && source.toString().equals("@")) {
                    // With the insertion point at position 0, the '@' counts as the start of a
                    // mention without any character check.
                    boolean isStartPosition = dstart == 0;
                    if (dest != null && dstart > 0) {
                        char previousChar = dest.charAt(dstart - 1);
                        isStartPosition = !CharUtils.isWordChar(previousChar);
                    }
                    if (textChangeListener != null && isStartPosition) {
                        textChangeListener.onAtTyped();
                    }
                } else if (dend - dstart == 1 && dest.toString().charAt(dstart) == ' ') {
                    if (textChangeListener != null) {
                        textChangeListener.onSpaceTyped();
                    }
                }
            }
            return source;
        }
    }

    public interface TextChangeListener {

        void onTextChanged();

        void onClearIconToggled(View editText, boolean isEmptyText);

        void onAtTyped();

        void onSpaceTyped();
    }

    private TextChangeListener textChangeListener;
    /**
     * This is off by default, so the filter reports nothing until it is enabled.
     */
    private boolean watchAtDelete = false;

    /**
     * 初始化清除图标
     */
    private void initClearIcon() {
        // Index 2 is the right drawable, and a clear icon set in XML takes precedence over
        // ic_clear.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_clear);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to the
        // intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        installInputFilter(this);
    }

    /**
     * 根据内容变化显示/清除清除内容按钮
     */
    private boolean updateClearIcon(String text) {
        // The listener receives the empty flag on every call.
        boolean isEmptyText = text.length() <= 0;
        setClearIconVisible(!isEmptyText);
        if (textChangeListener != null) {
            textChangeListener.onClearIconToggled(this, isEmptyText);
        }
        return isEmptyText;
    }

    public void installInputFilter(TextView editText) {
        if (editText == null) {
            return;
        }
        // Keeps the existing filters and places AtMentionFilter first; for example, two existing
        // filters become an array of three with the new filter at index 0.
        InputFilter[] originFilters = editText.getFilters();
        InputFilter[] resultFilters = new InputFilter[
                originFilters != null ? originFilters.length + 1 : 1];
        resultFilters[0] = new AtMentionFilter();
        if (editText.getFilters() != null) {
            for (int i = 0; i < editText.getFilters().length; i++) {
                resultFilters[i + 1] = editText.getFilters()[i];
            }
        }
        editText.setFilters(resultFilters);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextView calls this on every change, including the setText("") from a tap on the icon.
        // Because it shows the icon for any non-empty text, focus is not considered on this path.
        super.onTextChanged(s, start, before, count);
        if (null != textChangeListener) {
            textChangeListener.onTextChanged();
        }
        updateClearIcon(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon shows only while the field is focused and holds text.
        setClearIconVisible(hasFocus && (getText().length() > 0));
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    public void setClearIconVisible(boolean visible) {
        //如果不希望显示清除图标visible传false即可。
        Drawable right = rightDrawableVisible && visible ? clearIcon : null;

        // Slots 0, 1 and 3 are passed back unchanged, so only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    public void setRightDrawableVisible(boolean visible) {
        rightDrawableVisible = visible;
        // Reapplies visibility using the current text so the new flag takes effect at once.
        setClearIconVisible(getText().length() > 0);
    }

    /**
     * 设置清除图标的点击事件
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a visible icon acts as a button, and only the x coordinate is tested. Example: with
        // a width of 600, right padding of 20 and a 48 px icon, an ACTION_UP with x strictly
        // between 532 and 580 clears the text. The event is still passed to super.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()))
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setTextChangedListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * Passing true turns on the AtMentionFilter callbacks.
     */
    public void setIfWatchAtDelete(boolean watchAtDelete) {
        this.watchAtDelete = watchAtDelete;
    }
}
