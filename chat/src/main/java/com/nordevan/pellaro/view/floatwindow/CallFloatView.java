/*
 * Shows the running voice call duration in a floating window and reopens the call screen when
 * tapped. createView runs during the base constructor: it inflates the layout, registers a
 * duration listener with CallManager that writes the formatted time into the text view, and sets a
 * click listener. The click listener launches NewCallActivity with the current call's direction,
 * remote id, name and address read from CallManager.
 */
package com.nordevan.pellaro.view.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.utils.DateUtils;

/**
 *
 * @desc CallFloatView 语音通话浮窗view 用于显示计时之类
 */

public class CallFloatView extends BaseFloatView {

    /**
     * Kept in a field so the same instance registered with CallManager stays referenced by this
     * view.
     */
    private CallManager.CallDurationListener callListener;
    public CallFloatView(Context context) {
        super(context);
    }

    public CallFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 计时textview
     */
    private TextView durationView;

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public View createView(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_call_float_window,
                parent, false);
        durationView = rootView.findViewById(R.id.tv_call_duration);
        initDurationListener();
        initCallClickListener();
        return rootView;
    }

    /**
     * Registered once per view instance, during construction. Each duration value CallManager
     * reports is formatted by DateUtils and shown in the text view.
     */
    private void initDurationListener() {
        callListener = new CallManager.CallDurationListener() {
            @Override
            public void onDurationChanged(int duration) {
                durationView.setText(DateUtils.formatDuration(duration));
            }
        };
        CallManager.getInstance().addCallDurationListener(callListener);
    }

    /**
     * The activity is launched with the application context because this view lives in an overlay
     * window, not in an activity. Call details are read from CallManager at click time, so they
     * reflect the call in progress then.
     */
    private void initCallClickListener() {
        setFloatViewClickListener(new FloatViewClickListener() {
            @Override
            public void onClick() {
                CallManager mCallManager = CallManager.getInstance();
                NewCallActivity.launch(VanishApplication.getAppContext(), mCallManager.isOutgoingCall(),
                        mCallManager.getRemoteSipId(), mCallManager.getRemoteName(), mCallManager.getCommonCallAddress());
            }
        });
    }

}
