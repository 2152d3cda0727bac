/*
 * Collects the settings for a DateTimePicker through chained setters and passes them, including
 * the type flags, into a new picker on build. The context and select listener are fixed at
 * construction; every other field may stay unset.
 */
package com.nordevan.pellaro.view.picker.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nordevan.pellaro.view.picker.datetime.DateTimePicker;

/**
 * Builds the date-and-time picker.
 */
public class DateTimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private OnCancelListener clearListener;
    private OnTimeSelectChangeListener changeListener;
    private String cancelText;
    private String submitText;
    private boolean[] type;
    /**
     * Starts true, so a touch outside the dialog closes it by default.
     */
    private boolean outSideCancelable = true;

    public DateTimePickerBuilder(Context context, OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public DateTimePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DateTimePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    /**
     * Passed on as given: a null or three-element array gives a date-only picker, and four
     * elements add the time of day.
     */
    public DateTimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public DateTimePickerBuilder setClearListener(OnCancelListener clearListener) {
        this.clearListener = clearListener;
        return this;
    }

    public DateTimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public DateTimePickerBuilder setOutSideCancelable(boolean outSideCancelable) {
        this.outSideCancelable = outSideCancelable;
        return this;
    }

    /**
     * Each call builds a new picker from the current values.
     */
    public DateTimePicker build() {
        return new DateTimePicker(context, selectListener, clearListener, changeListener, cancelText, submitText, type, outSideCancelable);
    }
}
