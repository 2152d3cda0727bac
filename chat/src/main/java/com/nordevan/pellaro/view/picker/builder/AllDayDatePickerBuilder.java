/*
 * Collects the settings for an AllDayDatePicker through chained setters, each of which returns the
 * builder, and build passes them into a new picker. The context and select listener are fixed at
 * construction, and every other field may stay unset. A null clear listener makes the picker's
 * clear button just close the dialog.
 */
package com.nordevan.pellaro.view.picker.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nordevan.pellaro.view.picker.allday.AllDayDatePicker;

/**
 * Builds the all-day (date only) picker.
 */
public class AllDayDatePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private OnCancelListener clearListener;
    private OnTimeSelectChangeListener changeListener;
    private String cancelText;
    private String submitText;
    private boolean[] type;
    /**
     * Starts true, so by default a touch outside the dialog closes it unless
     * setOutSideCancelable(false) is called.
     */
    private boolean outSideCancelable = true;

    public AllDayDatePickerBuilder(Context context, OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public AllDayDatePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AllDayDatePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public AllDayDatePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public AllDayDatePickerBuilder setClearListener(OnCancelListener clearListener) {
        this.clearListener = clearListener;
        return this;
    }

    public AllDayDatePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public AllDayDatePickerBuilder setOutSideCancelable(boolean outSideCancelable) {
        this.outSideCancelable = outSideCancelable;
        return this;
    }

    /**
     * Each call creates a separate picker from the values set so far; setter calls made afterwards
     * do not change pickers that were already built.
     */
    public AllDayDatePicker build() {
        return new AllDayDatePicker(context, selectListener, clearListener, changeListener, cancelText, submitText, outSideCancelable);
    }
}
