/*
 * Screen for the do-not-disturb schedule, offering either an all-day switch or a start and end
 * time chosen through one shared time picker. ChatNotifier holds the schedule; refreshTimeState
 * copies it into the text views and into the startTime and endTime fields, which preset the picker
 * when a row is tapped. onCreate needs initViews, then refreshTimeState, then initTimePicker,
 * because pickTime returns without showing anything while the picker is null. On submit the
 * callback stores the picked bound, moves the other bound onto the same day, pushes the end one
 * day later if it would fall before the start, then refreshes the views and saves the interval.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.calendar.util.CalendarUtils;
import com.nordevan.pellaro.manager.notify.ChatNotifier;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwitchView;
import com.nordevan.pellaro.view.pickerview.builder.TimePickerBuilder;
import com.nordevan.pellaro.view.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Listens to the all-day switch; the two time rows send taps to the onClick override below.
 */
public class NoDisturbIntervalActivity extends BaseActivity implements SwitchView.OnStateChangedListener {

    /* 0: 开始时间, 1: 结束时间 */
    private int selectTimeType = -1;
    /**
     * Built once in initTimePicker and reused for both rows; selectTimeType tells its callback
     * which bound was picked and stays -1 until a row is tapped.
     */
    private TimePickerView timePickerView;

    /**
     * Copies of the stored bounds, reloaded by refreshTimeState and used only to preset the
     * picker.
     */
    private Date startTime;
    private Date endTime;

    private LinearLayout noDisturbTimeLayout;
    private RelativeLayout fromLayout;
    private RelativeLayout toLayout;
    private TextView fromTimeText;
    private TextView toTimeText;
    private SwitchView allDaySwitch;

    /**
     * Records which bound is being edited so the shared callback knows what to write, presets the
     * wheel to that bound's stored date and shows the picker; a type other than 0 or 1 shows it
     * without presetting.
     */
    private void pickTime(int type) {
        LogUtils.log("NoDisturbIntervalActivity", "chooseStartTime");
        if (timePickerView == null) {
            LogUtils.log("NoDisturbIntervalActivity", "chooseStartTime rl_starts mLTimePickerView->error");
            return;
        }
        selectTimeType = type;
        if (type == 0) {
            timePickerView.setDate(startTime);
        } else if (type == 1) {
            timePickerView.setDate(endTime);
        }
        timePickerView.show();
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, NoDisturbIntervalActivity.class);
    }

    private void initViews() {
        setMidText(getResources().getString(R.string.not_disturb_scheduled));
        setContentView(R.layout.page_not_disturb_interval);
        allDaySwitch = (SwitchView) findViewById(R.id.switchview_all_day);
        allDaySwitch.setOnStateChangedListener(this);
        noDisturbTimeLayout = (LinearLayout) findViewById(R.id.rl_no_disturb_time);
        fromLayout = (RelativeLayout) findViewById(R.id.rl_interval_from);
        toLayout = (RelativeLayout) findViewById(R.id.rl_interval_to);
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        fromTimeText = (TextView) findViewById(R.id.not_disturb_from_time_txt);
        toTimeText = (TextView) findViewById(R.id.not_disturb_to_time_txt);
    }

    /**
     * The date fields are reloaded in both branches, so the picker presets stay current even while
     * all-day mode hides the rows.
     */
    private void refreshTimeState() {
        boolean isAllDay = ChatNotifier.isAllDayNotDisturb();
        allDaySwitch.setOpened(isAllDay);
        if (isAllDay) {
            noDisturbTimeLayout.setVisibility(View.GONE);
        } else {
            noDisturbTimeLayout.setVisibility(View.VISIBLE);
            String startText = ChatNotifier.getStartTimeText();
            String endText = ChatNotifier.getEndTimeText();
            fromTimeText.setText((TextUtils.isEmpty(startText) ? "" : startText));
            toTimeText.setText((TextUtils.isEmpty(endText) ? "" : endText));
        }
        startTime = ChatNotifier.getStartDate();
        endTime = ChatNotifier.getEndDate();
    }


    public void initTimePicker() {

        // Only the first call builds the picker; later calls keep the existing instance and its
        // listeners.
        if (timePickerView == null) {
            timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect date = " + date.toString() + "mCurrentSelectTimeType == " + selectTimeType);
                    if (selectTimeType == 0) {
                        // The picked date is normalized before it is stored; each setter here
                        // receives false, and the interval is saved once near the end of the
                        // callback.
                        long startTime = CalendarUtils.normalizeStartTime(date.getTime());
                        LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect startTime=" + startTime);
                        ChatNotifier.setStartTime(startTime, false);
                        long newEndTime = 0;
                        try {
                            // 结束时间与新的开始时间保持同一天
                            int[] curTimeYmd = CalendarUtils.getYearMonthDay(startTime);
                            // Only a three-element year-month-day result is applied; otherwise, or
                            // if an exception is thrown, the end stays as stored and the ordering
                            // check below still runs.
                            if (curTimeYmd != null && curTimeYmd.length == 3) {
                                // The end keeps its time of day but takes the start's date: a
                                // start on day 10 at 22:00 and an end stored on day 11 at 07:00
                                // give an end of day 10 at 07:00.
                                newEndTime = CalendarUtils.applyYearMonthDay(ChatNotifier.getEndTime(), curTimeYmd[0], curTimeYmd[1], curTimeYmd[2]);
                                LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect newEndTime=" + newEndTime);
                                ChatNotifier.setEndTime(newEndTime, false);
                            } else {
                                LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect ymd illegal>error!");
                            }
                        } catch (Exception e) {
                            LogUtils.log("NoDisturbIntervalActivity", ExceptionUtils.getStackTraceString(e));
                        }
                    } else if (selectTimeType == 1) {
                        // Same as the start branch with roles swapped: the start keeps its time of
                        // day but takes the end's date.
                        long endTime = CalendarUtils.normalizeEndTime(date.getTime());
                        LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect endTime=" + endTime);
                        ChatNotifier.setEndTime(endTime, false);
                        long newStartTime = 0;
                        try {
                            // 开始时间与新的结束时间保持同一天
                            int[] curTimeYmd = CalendarUtils.getYearMonthDay(endTime);
                            if (curTimeYmd != null && curTimeYmd.length == 3) {
                                newStartTime = CalendarUtils.applyYearMonthDay(ChatNotifier.getStartTime(), curTimeYmd[0], curTimeYmd[1], curTimeYmd[2]);
                                LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect newStartTime=" + newStartTime);
                                ChatNotifier.setStartTime(newStartTime, false);
                            } else {
                                LogUtils.log("NoDisturbIntervalActivity", "onTimeSelect ymd illegal>error!");
                            }
                        } catch (Exception e) {
                            LogUtils.log("NoDisturbIntervalActivity", ExceptionUtils.getStackTraceString(e));
                        }
                    }
                    // 结束时间早于开始时间时, 结束时间顺延到第二天
                    if (ChatNotifier.getEndDate().getTime() < ChatNotifier.getStartDate().getTime()) {
                        // Continuing the example, an end of day 10 at 07:00 is before a start of
                        // day 10 at 22:00, so the end becomes day 11 at 07:00, an overnight span;
                        // Calendar.add rolls over month and year ends. An end later on the same
                        // day is left alone.
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTime(ChatNotifier.getEndDate());
                        endCalendar.add(Calendar.DATE, 1);
                        ChatNotifier.setEndTime(endCalendar.getTime().getTime(), false);
                    }
                    // Runs after all writes so the fields, and with them the next picker preset,
                    // hold the adjusted dates.
                    refreshTimeState();
                    ChatNotifier.saveNotDisturbInterval();
                    timePickerView.dismiss();
                }
            }).setCancelText(getString(R.string.cancel)).setSubmitText(getString(R.string.picker_select)).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    // Cancelling only dismisses the picker; nothing is written.
                    timePickerView.dismiss();
                }
            })
                    .setOnTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                        @Override
                        public void onTimeSelectChanged(Date date) {
                            // Wheel movement is only logged; values are written solely on submit.
                            LogUtils.log("NoDisturbIntervalActivity", "onTimeSelectChanged date =" + date.toString());
                        }
                    })
                    .setCancelable(true).build();
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_interval_from: {
                // Type 0 edits the start bound and type 1 the end bound, matching the checks in
                // the picker callback.
                pickTime(0);
            }
            break;
            case R.id.rl_interval_to: {
                pickTime(1);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        refreshTimeState();
        initTimePicker();
    }

    @Override
    public void toggleToOff(View view) {
        // Turning all-day off reveals the time rows and refreshes them so they show the stored
        // times.
        ChatNotifier.disableAllDay();
        allDaySwitch.setOpened(false);
        noDisturbTimeLayout.setVisibility(View.VISIBLE);
        refreshTimeState();

    }

    @Override
    public void toggleToOn(View view) {
        // Hides the time rows; this screen writes no start or end time here.
        ChatNotifier.enableAllDay();
        allDaySwitch.setOpened(true);
        noDisturbTimeLayout.setVisibility(View.GONE);
    }
}
