/*
 * EditText that watches its own text and tells a listener after every change whether the content
 * is now empty. setInputEnable swaps in one InputFilter that controls typed input, and the
 * TextWatcher callback registered in the constructor drives the empty check.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 仅用与显示图片的EditText，禁止输入,且当内容为空时，执行回调
 */
public class ShowImageEditText extends EditText implements TextWatcher {

    private OnTextEmptyListener textEmptyListener;

    public ShowImageEditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public ShowImageEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ShowImageEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The text watcher is registered for every constructor, because the first two constructors
        // delegate to this one.
        registerTextWatcher();
    }

    private void registerTextWatcher() {
        addTextChangedListener(this);
    }

    /**
     * Installs a filter that returns null, so all typed or pasted text is kept, and it replaces
     * any previous filters.
     */
    private void blockInput() {
        InputFilter inf = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // 返回 null 表示接受原输入
                return null;
            }
        };
        setFilters(new InputFilter[]{inf});
    }

    /**
     * Installs a filter that replaces insertions with "" and, for deletions (empty source), puts
     * back the replaced part of dest, so the existing text stays unchanged.
     */
    private void restrictInput() {
        InputFilter inf = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {

                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return "";//禁止输入
            }
        };
        setFilters(new InputFilter[]{inf});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the view's own text rather than the editable argument; the listener receives true
        // when the length is 0.
        boolean textNotEmpty = (getText().length() > 0) ? true : false;
        if (textEmptyListener != null) {
            textEmptyListener.onTextEmpty(this, !textNotEmpty);
        }
    }

    /**
     * true installs the filter that accepts input; false installs the filter that rejects both
     * insertion and deletion.
     */
    public void setInputEnable(boolean enable) {
        if (enable) {
            blockInput();
        } else {
            restrictInput();
        }
    }

    public void setTextEmptyListener(OnTextEmptyListener textEmptyListener) {
        this.textEmptyListener = textEmptyListener;
    }

    public interface OnTextEmptyListener {
        void onTextEmpty(View view, boolean isEmpty);
    }
}
