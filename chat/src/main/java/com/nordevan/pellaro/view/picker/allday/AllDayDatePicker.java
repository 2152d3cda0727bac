/*
 * A DateTimePicker fixed to three type flags, so it shows only the date picker and returns the
 * chosen day with the hour and minute already held in the picker's calendar.
 */
package com.nordevan.pellaro.view.picker.allday;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nordevan.pellaro.view.picker.datetime.DateTimePicker;

/**
 * The day picker of an all-day event: a date only, no time of day.
 */
public class AllDayDatePicker extends DateTimePicker {

    public AllDayDatePicker(Context context, OnTimeSelectListener selectListener, OnCancelListener clearListener, OnTimeSelectChangeListener changeListener, String cancelText,
                            String submitText, boolean outSideCancelable) {
        // A three-element array is treated by hasTimeFlag as date only, so no time picker is
        // added.
        super(context, selectListener, clearListener, changeListener, cancelText, submitText,
                new boolean[]{true, true, true}, outSideCancelable);
    }
}
