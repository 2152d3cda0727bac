/*
 * Shows a dialog built in code with a 24-hour time picker and cancel and select buttons. The
 * chosen hour and minute replace those fields in a calendar that keeps its date from setDate, or
 * from creation when setDate is not called. The result is therefore that date at the chosen time,
 * with seconds and milliseconds zeroed. Time changes are written to the calendar and reported at
 * once. When a listener is set, closing the dialog is left to it.
 */
package com.nordevan.pellaro.view.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a time of day; the chosen hour and minute are set on the date given by
 * setDate and handed to the select listener.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private final OnCancelListener cancelListener;
    private final OnTimeSelectChangeListener changeListener;
    private final String cancelText;
    private final String submitText;
    /**
     * Applied to both the back key and touches outside the dialog.
     */
    private final boolean cancelable;
    /**
     * Kept between shows, and cancel does not undo changes, so the next show starts from the last
     * time the user scrolled to unless setDate is called.
     */
    private final Calendar current = Calendar.getInstance();
    private Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener selectListener, OnCancelListener cancelListener, OnTimeSelectChangeListener changeListener, String cancelText,
                          String submitText, boolean cancelable) {
        this.context = context;
        this.selectListener = selectListener;
        this.cancelListener = cancelListener;
        this.changeListener = changeListener;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.cancelable = cancelable;
    }

    public void setDate(Date date) {
        // A null date means the current time.
        current.setTime(date != null ? date : new Date());
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Closing any open dialog first keeps at most one on screen.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(current.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(current.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Only hour and minute change; a date set at 09:00 and moved on the wheel to 17:30
                // gives the same date at 17:30.
                current.set(Calendar.HOUR_OF_DAY, hour);
                current.set(Calendar.MINUTE, minute);
                if (changeListener != null) {
                    changeListener.onTimeSelectChanged(current.getTime());
                }
            }
        });
        layout.addView(timePicker);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener set, the dialog stays open until the listener dismisses
                // it.
                if (cancelListener != null) {
                    cancelListener.onCancel();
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
                // Zeroing these puts the result on a whole minute; for example, 17:30:42.900
                // becomes 17:30:00.000.
                current.set(Calendar.SECOND, 0);
                current.set(Calendar.MILLISECOND, 0);
                if (selectListener != null) {
                    selectListener.onTimeSelect(current.getTime(), select);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(select, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);
        // The picker and buttons are set as the content directly, without a scroll container.
        dialog.setContentView(layout);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
