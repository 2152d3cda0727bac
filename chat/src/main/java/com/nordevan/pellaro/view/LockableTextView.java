/*
 * A Button that holds a lock text colour, -1 when unset, and a supportLock flag that defaults to
 * true, both set through their setters.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LockableTextView extends Button {

    boolean supportLock = true;
    private int lockTextColor = -1;

    public LockableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
