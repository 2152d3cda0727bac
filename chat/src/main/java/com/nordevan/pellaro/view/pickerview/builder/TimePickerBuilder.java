/*
 * Collects the settings for a TimePickerView through chained setters and passes them into a new
 * view on build. The context and select listener are fixed at construction, and the other fields
 * may stay unset.
 */
package com.nordevan.pellaro.view.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nordevan.pellaro.view.pickerview.view.TimePickerView;

/**
 * Builds the time-of-day picker (hours and minutes of the date it is set to).
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private OnCancelListener cancelListener;
    private OnTimeSelectChangeListener changeListener;
    private String cancelText;
    private String submitText;
    /**
     * Starts true, so by default both the back key and a touch outside close the dialog.
     */
    private boolean cancelable = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public TimePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TimePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public TimePickerBuilder setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public TimePickerBuilder setOnTimeSelectChangeListener(OnTimeSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public TimePickerBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Each call builds a separate view from the values set so far.
     */
    public TimePickerView build() {
        return new TimePickerView(context, selectListener, cancelListener, changeListener, cancelText, submitText, cancelable);
    }
}
