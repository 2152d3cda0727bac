/*
 * Builds the create-event form and submits a new calendar event in one of two modes chosen by the
 * calendar_from extra. Mode 1 creates the event and also sends it to a chat room. Mode 2 only
 * creates it for a day picked in the calendar. The static starters pack the extras and initData
 * copies them into fields. initWidget reads those fields to set the title button, a rounded start
 * time, an end time one hour later and the phone-calendar switch. Tapping the right title button
 * runs checkInputValid and hands the values to one lazily made CalendarEventEditPresenter, whose
 * callbacks close the progress dialog and finish the page on success.
 */
package com.nordevan.pellaro.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.presenter.calendar.CalendarEventEditPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 创建日历活动页
 */

public class CreateCalendarEventActivity extends BaseCalendarEventActivity {
    private String chatroomCode;
    private String chatroomName;
    /**
     * 0 until the extras are read; 1 means create and send to the chat room, 2 means create only
     * for a chosen date, and any other value leaves the title, start time and submit action
     * untouched.
     */
    private int calendarFrom = 0;
    private boolean isGroup;
    private CalendarEventEditPresenter presenter;
    /**
     * Filled only by startFromDate; selectMonth goes straight into Calendar.MONTH, which counts
     * January as 0.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;//选择日历跳转创建日历

    /**
     * Opens the page in mode 2 with the picked date; no chat room extras are set, so chatroomCode
     * and chatroomName read back as null.
     */
    public static void startFromDate(Context context, int selectYear, int selectMonth, int selectDay) {
        Bundle createCalendarBundle = new Bundle();
        createCalendarBundle.putInt("calendar_from", 2);
        createCalendarBundle.putInt("calendar_select_year", selectYear);
        createCalendarBundle.putInt("calendar_select_month", selectMonth);
        createCalendarBundle.putInt("calendar_select_day", selectDay);
        ActivityUtils.startActivity(context, CreateCalendarEventActivity.class, createCalendarBundle);
    }

    /** The chat's "create event" opens the page by this name. */
    public static void start(Context context, int calendarFrom, String chatroomCode, String chatroomName, boolean isGroup) {
        startFromChatroom(context, calendarFrom, chatroomCode, chatroomName, isGroup);
    }

    /**
     * Opens the page with the caller's mode and chat room details; the date extras are absent and
     * read back as 0.
     */
    public static void startFromChatroom(Context context, int calendarFrom, String chatroomCode, String chatroomName, boolean isGroup) {
        Bundle createCalendarBundle = new Bundle();
        createCalendarBundle.putInt("calendar_from", calendarFrom);
        createCalendarBundle.putString("chatroom_code", chatroomCode);
        createCalendarBundle.putString("chatroom_name", chatroomName);
        createCalendarBundle.putBoolean("is_group", isGroup);
        ActivityUtils.startActivity(context, CreateCalendarEventActivity.class, createCalendarBundle);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // checkTitle, initView and the submit branch read calendarFrom, which is only filled by
        // adjustEndTimeAfterStartChange during initData, so they rely on initData having run
        // first.
        checkTitle();
        setChooseCalendarVisibility(View.VISIBLE);
        setCalendarDetailVisibility(View.GONE);
        // initView must run before checkStartTime, which reads startDate to derive the end time.
        setStartText(initView());
        setEndText(checkStartTime());
        setEditFocus(true);
        initTimePicker();
        initAllDayTimePicker();
        checkEndTime();
        showKeyboard();
    }

    //页面不再需要的时候 清理掉所有的资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null when nothing was submitted, hence the check.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void checkTitle() {
        switch (calendarFrom) {
            case 1:
                setRightTvText(getString(R.string.calendar_sent));
                break;
            case 2:
                setRightTvText(getString(R.string.calendar_done));
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        adjustEndTimeAfterStartChange();
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    /**
     * Copies the launch extras into fields; with no bundle it logs and returns, leaving
     * calendarFrom at 0 and the chat and date fields at their defaults, and keys missing from the
     * bundle read as 0, false or null.
     */
    private void adjustEndTimeAfterStartChange() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            LogUtils.info(TAG, "getbundle bundle->error");
            return;
        }
        calendarFrom = extras.getInt("calendar_from");
        chatroomCode = extras.getString("chatroom_code");
        chatroomName = extras.getString("chatroom_name");
        isGroup = extras.getBoolean("is_group");
        selectYear = extras.getInt("calendar_select_year");
        selectMonth = extras.getInt("calendar_select_month");
        selectDay = extras.getInt("calendar_select_day");
    }

    /**
     * Default start is now with seconds zeroed, moved up to the next multiple of ten minutes, and
     * in mode 2 first placed on the picked date. Example: at 14:37 addMinute is 3, giving 14:40;
     * at 14:40 it is 10, giving 14:50; at 23:55 the add rolls into the next day at 00:05. In other
     * modes startDate keeps the value it already had, and that is what gets formatted.
     */
    public String initView() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        int minute = c.get(Calendar.MINUTE);
        int addMinute = 10 - (minute % 10);
        switch (calendarFrom) {
            case 1:
                c.add(Calendar.MINUTE, addMinute);
                startDate = c.getTime();
                break;
            case 2:
                c.set(Calendar.YEAR, selectYear);
                c.set(Calendar.MONTH, selectMonth);
                c.set(Calendar.DAY_OF_MONTH, selectDay);
                c.add(Calendar.MINUTE, addMinute);
                startDate = c.getTime();
                break;
            default:
                break;
        }
        SimpleDateFormat formatter = DateUtils.getDateTimeFormat();
        return formatter.format(startDate);
    }

    /**
     * Sets endDate one hour after startDate and returns its formatted text, e.g. a 14:40 start
     * gives 15:40.
     */
    public String checkStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.HOUR, 1);
        endDate = c.getTime();
        SimpleDateFormat formatter = DateUtils.getDateTimeFormat();
        return formatter.format(endDate);
    }

    private void checkEndTime() {
        // The phone-calendar switch starts on only when calendar permission is granted and the
        // saved session setting asks for syncing; without permission it starts off.
        if (PermissionUtils.hasCalendarPermission(this)) {
            boolean calendarNeedSyncPhone = SessionConfig.isCalendarNeedSyncPhone(this);
            LogUtils.info(TAG, "initCalendarPermission calendarNeedSyncPhone=" + calendarNeedSyncPhone);
            setAddToPhoneCalendarState(calendarNeedSyncPhone ? 1 : 0, false);
        } else {
            LogUtils.info(TAG, "initCalendarPermission has no permission>warn!");
            setAddToPhoneCalendarState(0, false);
        }
    }

    @Override
    public String getMidTitle() {
        return getString(R.string.calendar_create_event);
    }

    @Override
    protected void clickBack() {
        // The base back action runs 500 ms later from editContent's queue, so the page closes
        // after the keyboard request rather than in the same step.
        hideSoftKeyBoard();
        editContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                CreateCalendarEventActivity.super.clickBack();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_repeat:
                // Passes the current repeatType as the list position to preselect; the choice
                // comes back as a RepeatSelectEvent on EventBus, not as an activity result.
                RepeatSelectActivity.startWithIndex(this, repeatType);
                break;
            case R.id.rightLayout:
                // Both modes stop if checkInputValid fails, then hide the input and show a
                // progress dialog before calling the presenter, with the booleans sent as 1 or 0.
                // Mode 2 logs cAddDone as soon as the request is made, not on its result; modes
                // other than 1 and 2 ignore the tap.
                if (calendarFrom == 2) {
                    if (!checkInputValid()) {
                        return;
                    }
                    hideSoftInputFromWindow();
                    showProgressDialog("");
                    CalendarEventEditPresenter presenter = showEndTimePicker();
                    presenter.createCalendarEvent(addToPhoneCalendar ? 1 : 0, allDay ? 1 : 0, repeatType, getContentText(), getStartTimeSeconds(), getEndTimeSeconds(), getCurrentTimeMillis());
                    AnalyticsUtils.onEvent("cAddDone");
                } else if (calendarFrom == 1) {
                    if (!checkInputValid()) {
                        return;
                    }
                    hideSoftInputFromWindow();
                    showProgressDialog(getString(R.string.committing));
                    CalendarEventEditPresenter presenter = showEndTimePicker();
                    presenter.createAndSendCalendarEvent(addToPhoneCalendar ? 1 : 0, allDay ? 1 : 0, repeatType, getContentText(), getStartTimeSeconds(), getEndTimeSeconds(), getCurrentTimeMillis(), chatroomCode, chatroomName, isGroup);
                }
                break;
        }
    }

    /**
     * Creates the presenter on first use and returns the same one afterwards, so its callbacks are
     * registered once. Create and send failures dismiss the dialog, show a toast and record result
     * 0; create and send successes record result 1 and finish the page. The two update callbacks
     * do nothing.
     */
    private CalendarEventEditPresenter showEndTimePicker() {
        if (presenter == null) {
            presenter = new CalendarEventEditPresenter(new CalendarEventEditPresenter.CalendarEventCallback() {
                @Override
                public void onCreateCalendarFail() {
                    dismissProgressDialog();
                    ToastUtils.show(CreateCalendarEventActivity.this, getString(R.string.calendar_create_fail));
                    AnalyticsUtils.onEvent("aAddCustomCale", EventParams.ofResult(0));
                }

                @Override
                public void onCreateCalendarSuccess(CalendarEventPojo calendarEventPojo) {
                    dismissProgressDialog();
                    ToastUtils.show(CreateCalendarEventActivity.this, getString(R.string.calendar_create_success));
                    AnalyticsUtils.onEvent("aAddCustomCale", EventParams.ofResult(1));
                    finish();
                }

                @Override
                public void onCalendarEventUpdated(CalendarEventPojo calendarEventPojo) {

                }

                @Override
                public void onSendCalendarMsgSuccess() {
                    LogUtils.info(TAG, "sendCalendarMsgSuccess");
                    dismissProgressDialog();
                    AnalyticsUtils.onEvent("aAddCustomCale", EventParams.ofResult(1));
                    finish();
                }

                @Override
                public void onCalendarEventUpdateFail() {

                }

                @Override
                public void onSendCalendarMsgFail() {
                    LogUtils.info(TAG, "sendCalendarMsgFail");
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.calendar_create_fail));
                    AnalyticsUtils.onEvent("aAddCustomCale", EventParams.ofResult(0));
                }
            });
        }
        return presenter;
    }
}
