/*
 * An EditText that can drop incoming characters on demand and reports whether its text is empty.
 * Each constructor places an InsertInputFilter ahead of any filters already set. While
 * enableInsert is false, that filter discards every insertion. A deletion whose range starts at
 * offset 0 turns insertion back on. When the view is registered as a text watcher, onTextChanged
 * tells OnTextEmptyListener whether the field is now empty.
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
import android.widget.TextView;

import com.nordevan.pellaro.utils.LogUtils;

public class EnableInsertEditText extends EditText implements TextWatcher{

    private OnTextEmptyListener textEmptyListener;

    /**
     * Starts true, so nothing is blocked until setEnableInsert(false); the filter itself can
     * switch it back to true.
     */
    private boolean enableInsert = true;

    // 自定义过滤器
    class InsertInputFilter implements InputFilter{
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            LogUtils.debug("EnableInsertEditText", "CustomCharInputFilter source-->" + source
                    + " start-->" + start + " end-->" + end + " dest-->" + dest + " dstart-->" + dstart + " dend-->" + dend);
            if(!enableInsert){
                // end - start is the length of the incoming text, and returning "" replaces it
                // with nothing; typing "a" gives start 0, end 1 and is dropped, while a deletion
                // has an empty source and falls through.
                if(end - start>0 ){
                    // 本次有字符输入，禁止插入
                    return "";
                }else{
                    // 从开头起删除内容时，重新允许插入
                    if(dstart == 0 && dend > 0)
                        enableInsert = true;
                }
            }
            // Returning source unchanged accepts the edit as it is.
            return source;
        }
    }

    public EnableInsertEditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public EnableInsertEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EnableInsertEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addInsertFilter(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the view's current text rather than s, and reports on every change, not only when
        // emptiness flips.
        boolean isTextNotEmpty = getText().length() > 0;
        if(textEmptyListener != null)
            textEmptyListener.onTextEmpty(this, !isTextNotEmpty);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setEnableInsert(boolean enableInsert) {
        this.enableInsert = enableInsert;
    }

    public void addInsertFilter(TextView editText){
        if(editText == null)
            return;
        // One slot longer than the existing filters so that slot 0 holds the insert filter and
        // runs first; if getFilters() is null the array holds only the new filter.
        InputFilter[] oriFilters = new InputFilter[editText.getFilters() != null ? editText.getFilters().length +1: 1];
        oriFilters[0] = new InsertInputFilter();
        if(editText.getFilters() != null)
            for(int i = 0; i < editText.getFilters().length;i++)
                oriFilters[i+1] = editText.getFilters()[i];
        editText.setFilters(oriFilters);
    }

    public void setTextEmptyListener(OnTextEmptyListener listener) {
        this.textEmptyListener = listener;
    }

    public interface OnTextEmptyListener{
        void onTextEmpty(View view, boolean isEmpty);
    }

}
