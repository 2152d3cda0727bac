/*
 * A three-state check box drawn by swapping its background drawable: 0 is unchecked, 1 is
 * half-checked and 2 is checked. A tap toggles between checked and unchecked and reports the
 * result to the listener. The half-checked state can only be set through setState.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

public class ViewableTeamCheckButton extends View {

    private int state;
    private CheckButtonListener listener;

    public ViewableTeamCheckButton(Context context) {
        this(context, null);
    }

    public ViewableTeamCheckButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewableTeamCheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    /**
     * Values other than 0, 1 or 2 leave the current background in place.
     */
    private void updateBackground() {
        if (state == 0) {
            this.setBackgroundResource(R.drawable.check_uncheck);
        } else if (state == 1) {
            this.setBackgroundResource(R.drawable.check_halfchecked);
        } else if (state == 2) {
            this.setBackgroundResource(R.drawable.check_checked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                LogUtils.debug("ViewableTeamCheckButton", "MotionEvent.ACTION_UP");
                // Checked goes to unchecked, while unchecked and half-checked both go to checked;
                // e.g. a tap on state 1 yields 2 and calls onChecked.
                if (state == 2) {
                    setState(0);
                } else {
                    setState(2);
                }
                if (listener != null) {
                    if (state == 0) {
                        listener.onUnchecked();
                    } else if (state == 2) {
                        listener.onChecked();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every event, including ACTION_DOWN, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }

    public void setOnCheckButtonListener(CheckButtonListener listener) {
        this.listener = listener;
    }

    /**
     * @param state 0为未选中，一个☐，1为半选中，一个☒，2为全选中，一个☑
     */
    public void setState(int state) {
        this.state = state;
        updateBackground();
    }

    public interface CheckButtonListener {
        void onChecked();

        void onUnchecked();
    }
}
