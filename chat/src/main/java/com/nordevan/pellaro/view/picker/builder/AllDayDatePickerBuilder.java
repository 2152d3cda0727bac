package com.nordevan.pellaro.view.picker.builder;

import android.content.Context;

import com.bigkoo.pickerview.c.c;
import com.bigkoo.pickerview.c.e;
import com.bigkoo.pickerview.c.f;
import com.nordevan.pellaro.view.picker.allday.AllDayDatePicker;

/**
 * Builds the all-day (date only) picker.
 */
public class AllDayDatePickerBuilder {

    private final Context context;
    private final f selectListener;
    private c clearListener;
    private e changeListener;
    private String cancelText;
    private String submitText;
    private boolean[] type;
    private boolean outSideCancelable = true;

    public AllDayDatePickerBuilder(Context context, f selectListener) {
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

    public AllDayDatePickerBuilder setClearListener(c clearListener) {
        this.clearListener = clearListener;
        return this;
    }

    public AllDayDatePickerBuilder setTimeSelectChangeListener(e changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public AllDayDatePickerBuilder setOutSideCancelable(boolean outSideCancelable) {
        this.outSideCancelable = outSideCancelable;
        return this;
    }

    public AllDayDatePicker build() {
        return new AllDayDatePicker(context, selectListener, clearListener, changeListener, cancelText, submitText, outSideCancelable);
    }
}
