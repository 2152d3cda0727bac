/*
 * Shows a dialog built in code with a date picker, an optional 24-hour time picker, and clear and
 * select buttons. Every wheel change is written straight into the shared calendar and reported to
 * the change listener, so the calendar holds what the user sees. Select zeroes seconds and
 * milliseconds before passing that moment on. When a listener is set, the dialog stays open after
 * its button is pressed and the listener must call dismiss; without one, the button closes the
 * dialog. setDate must come before show, since show reads the calendar once while building the
 * pickers.
 */
package com.nordevan.pellaro.view.picker.datetime;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and, when the type asks for it, a time of day; "select" hands the
 * chosen moment to the listener, "clear" calls the clear listener.
 */
public class DateTimePicker {

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private final OnCancelListener clearListener;
    private final OnTimeSelectChangeListener changeListener;
    private final String cancelText;
    private final String submitText;
    /**
     * Decided once in the constructor; the type array itself is not kept.
     */
    private final boolean withTime;
    private final boolean outSideCancelable;
    /**
     * Holds the picked moment across shows. Clearing or closing the dialog does not reset it, so
     * the next show starts from the last value the user scrolled to unless setDate is called.
     */
    private final Calendar current = Calendar.getInstance();
    private Dialog dialog;

    /**
     * @param type year/month/day flags, then (optional) the time-of-day flags; the time of day is
     *             shown when any flag after the first three is set, or when four are given
     */
    public DateTimePicker(Context context, OnTimeSelectListener selectListener, OnCancelListener clearListener, OnTimeSelectChangeListener changeListener, String cancelText,
                          String submitText, boolean[] type, boolean outSideCancelable) {
        this.context = context;
        this.selectListener = selectListener;
        this.clearListener = clearListener;
        this.changeListener = changeListener;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.withTime = hasTimeFlag(type);
        this.outSideCancelable = outSideCancelable;
    }

    /**
     * Examples: null or {true, true, true} gives false, and {true, true, true, false} gives true
     * because a length of 4 is enough. {true, true, true, false, false, true} gives true through
     * the loop, while {true, true, true, false, false, false} gives false.
     */
    private static boolean hasTimeFlag(boolean[] type) {
        if (type == null || type.length <= 3) {
            return false;
        }
        if (type.length == 4) {
            return true;
        }
        for (int i = 3; i < type.length; i++) {
            if (type[i]) {
                return true;
            }
        }
        return false;
    }

    public void setDate(Date date) {
        // A null date means the current time.
        current.setTime(date != null ? date : new Date());
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Closing any dialog still showing before building a new one keeps at most one of this
        // object's dialogs on screen.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        // Calendar months and DatePicker months both run from 0 to 11, so the values pass through
        // unchanged.
        datePicker.init(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        // set(year, month, day) leaves hour and minute as they were, so changing
                        // the day keeps the time picked so far.
                        current.set(year, month, day);
                        if (changeListener != null) {
                            changeListener.onTimeSelectChanged(current.getTime());
                        }
                    }
                });
        layout.addView(datePicker);
        if (withTime) {
            TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setHour(current.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(current.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    current.set(Calendar.HOUR_OF_DAY, hour);
                    current.set(Calendar.MINUTE, minute);
                    if (changeListener != null) {
                        changeListener.onTimeSelectChanged(current.getTime());
                    }
                }
            });
            layout.addView(timePicker);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button clear = new Button(context);
        clear.setText(cancelText);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a clear listener set, the dialog stays open and the listener decides
                // whether to dismiss it.
                if (clearListener != null) {
                    clearListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        final Button select = new Button(context);
        select.setText(submitText);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing these puts the result on a whole minute; for example, 14:05:37.412
                // becomes 14:05:00.000.
                current.set(Calendar.SECOND, 0);
                current.set(Calendar.MILLISECOND, 0);
                if (selectListener != null) {
                    // The select button itself is passed as the view argument.
                    selectListener.onTimeSelect(current.getTime(), select);
                } else {
                    dismiss();
                }
            }
        });
        // Width 0 with weight 1 splits the row into two equal halves, one per button.
        buttons.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(select, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);
        // The ScrollView lets the content scroll when it is taller than the dialog, as it can be
        // with both pickers shown.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.show();
    }

    /**
     * Does nothing when show has not run or the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
