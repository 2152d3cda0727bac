package com.nordevan.pellaro.view.picker.allday;

import android.content.Context;

import com.bigkoo.pickerview.c.c;
import com.bigkoo.pickerview.c.e;
import com.bigkoo.pickerview.c.f;
import com.nordevan.pellaro.view.picker.datetime.DateTimePicker;

/**
 * The day picker of an all-day event: a date only, no time of day.
 */
public class AllDayDatePicker extends DateTimePicker {

    public AllDayDatePicker(Context context, f selectListener, c clearListener, e changeListener, String cancelText,
                            String submitText, boolean outSideCancelable) {
        super(context, selectListener, clearListener, changeListener, cancelText, submitText,
                new boolean[]{true, true, true}, outSideCancelable);
    }
}
