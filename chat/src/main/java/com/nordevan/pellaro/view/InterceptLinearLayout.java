/*
 * A LinearLayout that bypasses normal touch dispatch when its InterceptionListener says so. It
 * then hands each event straight to every child's onTouchEvent and reports it handled. With no
 * listener, or a false answer, events dispatch as usual.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nordevan.pellaro.utils.LogUtils;

public class InterceptLinearLayout extends LinearLayout {

    private InterceptionListener interceptionListener;

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asked once per event, so the answer can change in the middle of a gesture.
     */
    private boolean shouldIntercept(){
        if(interceptionListener != null)
            return interceptionListener.intercept();
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(shouldIntercept()){
            LogUtils.info("InterceptLinearLayout", "dispatchTouchEvent:intercept!");
            int size = getChildCount();
            for(int i = 0; i < size;i++){
                // Every child gets the event in this layout's coordinates, with no offset to the
                // child and no check of where the touch falls.
                getChildAt(i).onTouchEvent(ev);
            }
            return true;
        }else
            return super.dispatchTouchEvent(ev);
    }

    public InterceptionListener getMonInterceptionListener() {
        return interceptionListener;
    }

    public void setMonInterceptionListener(InterceptionListener monInterceptionListener) {
        this.interceptionListener = monInterceptionListener;
    }

    public interface InterceptionListener{
        boolean intercept();
    }
}
