/*
 * Base activity that hides the soft keyboard when a touch starts outside the focused text field.
 * On each ACTION_DOWN it compares the focused view's window bounds with the touch point. If the
 * touch is outside, it clears focus and hides the keyboard before passing the event on.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘控制类，用于点击其他区域后收起键盘
 */

public class KeyBoardControlActi extends BaseActivity {

    /**
     * hide虚拟键盘
     * @param context 上下文
     * @param view 视图
     * @return 是否隐藏
     */
    public static Boolean hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 判断触摸事件是否在输入框外
     * @param view 视图
     * @param event 触摸事件
     * @return 是否在输入框外
     */
    public boolean isTouchOutsideEdit(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            // Strict comparisons make a touch exactly on an edge count as outside; e.g. left 100
            // and width 200 give right 300, and x 300 is outside.
            int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            // 判断触摸位置坐标是否在控件内
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // A null or non-EditText focus returns false, which also keeps dispatchTouchEvent from
        // calling clearFocus on null.
        return false;
    }

    /**
     * 分发触摸事件
     * @param ev 触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, ev)) {
                v.clearFocus();
                hideKeyboard(this, v);
            }
        }
        // The event is always passed on, so the tap still reaches its target.
        return super.dispatchTouchEvent(ev);
    }
}
