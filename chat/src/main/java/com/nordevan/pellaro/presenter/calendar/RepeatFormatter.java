package com.nordevan.pellaro.presenter.calendar;

import android.content.Context;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.model.Repeat;

import java.util.ArrayList;
import java.util.List;

/**
 * The repeat types of a calendar event (as stored in tb_cale_event.repeats): 0 never, 1 every
 * week, 2 every workday, 3 every month, 4 every year; their texts and the list to choose from.
 */
public class RepeatFormatter {

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_WEEKLY = 1;
    public static final int REPEAT_WORKDAY = 2;
    public static final int REPEAT_MONTHLY = 3;
    public static final int REPEAT_YEARLY = 4;

    private static final int[] TEXTS = {R.string.repeat_never, R.string.repeat_every_week,
            R.string.repeat_every_workday, R.string.repeat_every_month, R.string.repeat_every_year};

    public interface RepeatPresenterCallback {
        void onRepeatsLoaded(List<Repeat> repeats);

        void onRepeatsLoadFailed();
    }

    private RepeatPresenterCallback callback;

    public RepeatFormatter(RepeatPresenterCallback callback) {
        this.callback = callback;
    }

    /** The text of a repeat type; an unknown type reads as "never". */
    public static String getRepeatText(int repeatType) {
        Context context = VanishApplication.getAppContext();
        if (context == null) {
            return "";
        }
        int index = repeatType >= 0 && repeatType < TEXTS.length ? repeatType : REPEAT_NONE;
        return context.getString(TEXTS[index]);
    }

    /** Hands the repeat choices, in type order, to the callback. */
    public void getRepeatList() {
        if (callback == null) {
            return;
        }
        Context context = VanishApplication.getAppContext();
        if (context == null) {
            callback.onRepeatsLoadFailed();
            return;
        }
        List<Repeat> repeats = new ArrayList<>();
        for (int type = 0; type < TEXTS.length; type++) {
            repeats.add(new Repeat(String.valueOf(type), context.getString(TEXTS[type])));
        }
        callback.onRepeatsLoaded(repeats);
    }

    public void destroy() {
        callback = null;
    }
}
