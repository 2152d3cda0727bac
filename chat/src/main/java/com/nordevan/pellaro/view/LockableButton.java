/*
 * A Button with locked and unlocked looks. lock and unlock both go through updateStyle, which
 * swaps the background and text colour and, while supportLock is true, clickability. lock also
 * disables the button when lockEnable is false, and unlock always enables it. Resources given
 * through the setters are applied on the next lock or unlock.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.nordevan.pellaro.R;

public class LockableButton extends Button {

    boolean supportLock = true;
    boolean lockEnable = true;
    /**
     * -1 means unset, so the default selector is used when unlocked.
     */
    private int clickableRes = -1;
    private int lockTextColor = -1;

    public LockableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateStyle(boolean enable){
        int textColor;
        int background;
        if(enable) {
            textColor = getResources().getColor(R.color.white);
            background = R.drawable.selector_button_default;
            if(clickableRes != -1){
                background = clickableRes;
            }
        }else{
            background = R.drawable.shape_button_lock;
            // lockTextColor is a colour resource id resolved through getColor; -1 falls back to
            // text_black.
            textColor = lockTextColor != -1?getResources().getColor(lockTextColor):getResources().getColor(R.color.text_black);
        }
        // With supportLock false only the look changes and clickability stays as it was.
        if(supportLock)
            setClickable(enable);
        setBackgroundResource(background);
        setTextColor(textColor);
    }

    public void lock(){
        updateStyle(false);
        if(!lockEnable)
            setEnabled(false);
    }

    public void unlock(){
        updateStyle(true);
        setEnabled(true);
    }

    public void setClickableRes(int clickableRes) {
        this.clickableRes = clickableRes;
    }

    public void setLockEnable(boolean lockEnable) {
        this.lockEnable = lockEnable;
    }

    public void setLockTextColor(int lockTextColor) {
        this.lockTextColor = lockTextColor;
    }

    /**
     * 设置是否支持锁定。
     */
    public void setSupportLock(boolean supportLock) {
        this.supportLock = supportLock;
    }
}
