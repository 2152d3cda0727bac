/*
 * LinearLayout that can block touches from reaching its children. While childClickable is false,
 * it intercepts every touch, so the layout handles the event itself. By default, children receive
 * touches as usual.
 */
package com.nordevan.pellaro.view.childclickable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 功能描述：可控制子view是否可点击的ViewGroup
 */
public class ChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Intercepting from the down event keeps the whole gesture at this layout, away from its
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !childClickable;
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }
}
