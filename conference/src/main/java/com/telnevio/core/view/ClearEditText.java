/*
 * An emoji-capable edit field that shows a clear icon at its right edge while it has focus and
 * holds text, and empties itself when that icon area is tapped. The field registers itself as its
 * own focus listener and text watcher. Both callbacks recompute the icon from focus and text
 * length and then pass the result on to optional callbacks. The rightDrawableVisible switch can
 * suppress the icon regardless of focus or text.
 */
package com.telnevio.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnevio.core.R;
import com.telnevio.core.utils.Logger;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class ClearEditText extends EmojiconEditText implements View.OnFocusChangeListener, TextWatcher{

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;

    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;

    /**
     * False only while setText() runs the superclass setText.
     */
    private boolean textSetInProgress = true;

    /**
     * Gates the icon independently of focus and text; set through setRightDrawableVisible().
     */
    private boolean rightDrawableVisible = true;

    private FocusChangeCallback focusChangeListener;

    private TextEmptyCallback textEmptyListener;

    public ClearEditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        //這裡構造方法也很重要，不加這個很多屬性不能再XML裡面定義
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //獲取圖片
        clearIcon = getCompoundDrawables()[2];
        if(null == clearIcon) {
            clearIcon = getResources().getDrawable(R.drawable.icon_clear_edittext_close);
        }
        //一定要給圖片定義位置和大小,不然圖片就不會顯示
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        //調用方法,第一次不顯示
        setClearIconVisible(false);
        //設置焦點改變監聽,直接引用本類的方法,因為implements了，所以是this
        setOnFocusChangeListener(this);
        //設置輸入框內容改變的監聽,直接引用本類的方法
        this.addTextChangedListener(this);
    }

    /**
     * 設置那個刪除的圖標是否顯示
     */
    private void setClearIconVisible(boolean visible) {
        // The icon is shown only when both the switch and the requested state are true; the left,
        // top and bottom drawables are passed back unchanged.
        final Drawable cIcon = rightDrawableVisible && visible ? clearIcon : null;
        //設置右側圖標是否顯示,其他位置保持不變
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                cIcon, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }


    /**
     * 這個方法是實現OnFocusChangeListener接口要被實現的方法
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.log("ClearEditText", "onFocusChange hasFocus=" + hasFocus);
        this.hasFocus = hasFocus;
        //當控件不再獲得焦點,或者編輯框無內容顯示的時候圖標消失,反之出現
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (null != focusChangeListener) {
            focusChangeListener.onFocusChange2(v, hasFocus);
        }
    }

    /**
     * 這個方法是實現TextWatcher接口要被實現的方法
     * 這個是文字輸入前後調用的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // isEmpty is reported as the negation of the icon condition, so an unfocused field that
        // holds text also reports true.
        boolean icon_visible = hasFocus && getText().length() > 0;
        setClearIconVisible(icon_visible);
        if(null != textEmptyListener){
            textEmptyListener.onTextEmpty(this, !icon_visible);
        }
    }

    /**
     * 實現motionEvent事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only while the icon is shown, a release is tested against a horizontal band. For
        // example, width 600, right padding 20 and icon width 40 give x strictly between 540 and
        // 580; y is not checked.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean touchable =
                        event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Clearing goes through setText and afterTextChanged, which hides the icon and
                    // reports empty.
                    this.setText("");
                }
            }
        }
        // The event always reaches the superclass, so normal cursor and focus handling still runs
        // after a clear.
        return super.onTouchEvent(event);
    }

    public void setClearOnFocusChangeListener(FocusChangeCallback listener){
        this.focusChangeListener = listener;
    }

    public void setRightDrawableVisible(boolean visible){
        this.rightDrawableVisible = visible;
        // Recomputes from text length only, ignoring focus, so enabling the switch can show the
        // icon on an unfocused field that holds text.
        setClearIconVisible(getText().length() > 0);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        textSetInProgress = false;
        super.setText(text, type);
        textSetInProgress = true;
    }

    public void setTextEmptyListener(TextEmptyCallback textEmptyListener) {
        this.textEmptyListener = textEmptyListener;
    }

    /**
     * Invoked from onFocusChange after the icon has been updated.
     */
    public interface FocusChangeCallback {
        /**
         * 避免和Android原有的方法名冲突
         */
        void onFocusChange2(View v, boolean hasFocus);
    }

    public interface TextEmptyCallback {
        void onTextEmpty(View v, boolean isEmpty);
    }
}
