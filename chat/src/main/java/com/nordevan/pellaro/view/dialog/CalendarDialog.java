/*
 * Shows a calendar event reminder through a CommonDialog made in the constructor. setEvent puts
 * the event title in the dialog's title and its time and place in the message. show attaches the
 * "learn more" and "noted" buttons, which call their listeners if set, and then shows the dialog.
 * builder returns the same object, so calls can be chained.
 */
package com.nordevan.pellaro.view.dialog;

import android.content.Context;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.view.CommonDialog;

/**
 * Reminder of a calendar event: its title, time and place, with "noted" and "learn more".
 */
public class CalendarDialog {

    /** "Noted" pressed. */
    public interface OnNotedListener {
        void onNoted();
    }

    /** "Learn more" pressed. */
    public interface OnLearnMoreListener {
        void onLearnMore();
    }

    private final Context context;
    /**
     * Built once here; every method acts on this one dialog.
     */
    private final CommonDialog dialog;
    private OnNotedListener notedListener;
    private OnLearnMoreListener learnMoreListener;

    public CalendarDialog(Context context) {
        this.context = context;
        this.dialog = new CommonDialog(context).builder();
    }

    public CalendarDialog builder() {
        return this;
    }

    public CalendarDialog setCancelable(boolean cancelable) {
        // The same flag covers both the back key and a touch outside.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CalendarDialog setEvent(CalendarEventPojo event) {
        // A null event leaves the title and message untouched.
        if (event != null) {
            dialog.setTitle(event.getTitle());
            StringBuilder sb = new StringBuilder();
            String time = event.getCalendarEventListStartEndTime();
            if (time != null) {
                sb.append(time);
            }
            // Time and place are joined by a newline only when both are present. A null or empty
            // place leaves only the time, and a null time with a place gives the place alone.
            if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(event.getLocation());
            }
            dialog.setMessage(sb.toString());
        }
        return this;
    }

    public void setOnNotedListener(OnNotedListener listener) {
        notedListener = listener;
    }

    public void setOnLearnMoreListener(OnLearnMoreListener listener) {
        learnMoreListener = listener;
    }

    public void show() {
        // The buttons are set again on each show, and the listeners are read when a button is
        // pressed, so listeners set at any time before the click take effect.
        dialog.setNegativeButton(context.getString(R.string.calendar_learn_more), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (learnMoreListener != null) {
                    learnMoreListener.onLearnMore();
                }
            }
        });
        dialog.setPositiveButton(context.getString(R.string.calendar_noted), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notedListener != null) {
                    notedListener.onNoted();
                }
            }
        });
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
