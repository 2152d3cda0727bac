/*
 * An emoji-capable text field that shows a clear icon in its right drawable slot while it has
 * focus and holds text, and empties itself when a touch is released over that icon. init registers
 * the view as its own focus listener and text watcher, so onFocusChange and afterTextChanged both
 * recompute the icon through setClearIconVisible. setClearIconVisible also obeys the
 * rightDrawableVisible switch. Callers observe emptiness through OnTextEmptyListener and focus
 * through OnClearFocusChangeListener. They can read getTextChangeAllowed, which is false while
 * setText is running, including inside the text callbacks that setText fires.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordevan.pellaro.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * 带清除功能的EditText
 */
public class ClearEditText extends EmojiconEditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Taken from the right compound drawable given in the layout, or from a bundled resource when
     * none is set; it is held here even while hidden.
     */
    private Drawable clearDrawable;
    private OnTextEmptyListener textEmptyListener;
    //控制是否显示清除按钮
    private boolean rightDrawableVisible = true;
    //setText执行期间为false
    private boolean textChangeAllowed = true;
    private OnClearFocusChangeListener clearFocusListener;

    public ClearEditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        //获取右边的删除图标
        clearDrawable = getCompoundDrawables()[2];
        // When the layout gives no right drawable, the default clear icon resource is used
        // instead.
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.icon_clear_edittext_close);
        }
        // setCompoundDrawables draws a drawable only within bounds already set on it, so without
        // this the icon would have no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // The icon starts hidden, because the view has neither focus nor text yet.
        setClearIconVisible(false);
        // The view takes the single focus-listener slot itself, which is why outside focus
        // callbacks go through OnClearFocusChangeListener.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        // The icon appears only when both the global switch and the caller's flag are true;
        // otherwise the right slot is set to null.
        Drawable right = rightDrawableVisible && visible ? clearDrawable : null;
        // Only the right slot changes; the left, top and bottom drawables are read back and passed
        // through unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * Called after every text change with whether the field is now empty.
     */
    public interface OnTextEmptyListener {
        void onTextEmptyChanged(View v, boolean empty);
    }

    /**
     * 获取是否允许文本变化
     */
    public boolean getTextChangeAllowed() {
        return textChangeAllowed;
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the icon appears only if there is text; losing focus always hides it.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        // The outside listener is called after the icon has been updated, so it sees the final
        // state.
        if (clearFocusListener != null) {
            clearFocusListener.onFocusChange2(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This one method serves both as the TextWatcher callback and as the TextView hook with
        // the same signature, so calling super keeps the superclass's own handling.
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: deleting the last character leaves length 0, so notEmpty is false, the icon
        // hides and the listener gets empty = true.
        boolean notEmpty = getText().length() > 0;
        setClearIconVisible(notEmpty);
        if (null != textEmptyListener) {
            textEmptyListener.onTextEmptyChanged(this, !notEmpty);
        }
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向没有要求
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only while the icon is showing, that is, while the right slot is non-null.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: width 300, right padding 10 and icon width 40 mean that an ACTION_UP
                // with x strictly between 250 and 290 clears the text. The y position is not
                // checked.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }

        // The event is still passed to the superclass, so focus and cursor handling go on as
        // normal.
        return super.onTouchEvent(event);
    }

    /**
     * 设置焦点发生变化的监听器
     */
    public void setClearOnFocusChangeListener(OnClearFocusChangeListener listener) {
        this.clearFocusListener = listener;
    }

    /**
     * 控制是否显示右侧删除按钮
     */
    public void setRightDrawableVisible(boolean visible) {
        rightDrawableVisible = visible;
        // The icon is recomputed at once, so the switch takes effect without waiting for a text or
        // focus change.
        setClearIconVisible(getText().length() > 0);
    }

    /**
     * 设置文本
     * 设置期间将textChangeAllowed置为false
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text watchers run inside super.setText, so afterTextChanged sees the flag as false; this
        // includes setText("") from the icon tap.
        textChangeAllowed = false;
        super.setText(text, type);
        textChangeAllowed = true;
    }


    /**
     * 文本改变时监听
     */
    public void setTextEmptyListener(OnTextEmptyListener listener) {
        textEmptyListener = listener;
    }

    /**
     * 焦点变化监听回调
     */
    public interface OnClearFocusChangeListener {
        /**
         * 焦点变化的回调
         */
        void onFocusChange2(View v, boolean focus);
    }
}
