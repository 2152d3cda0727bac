/*
 * Shows one calendar event in detail mode and lets the user switch to an edit mode on the same
 * page, send the event to a chat, delete it, or add it to their own calendar. readIntentExtras
 * fills the event fields from the launching bundle, and later code reads them: canEdit, isOwner,
 * refreshAllViews and the dialogs. So it has to run before initWidget and initListener use those
 * fields. The right-hand title button has two jobs. Outside edit mode it opens an action sheet; in
 * edit mode it sends an update through a lazily built CalendarEventEditPresenter, whose callbacks
 * either reload the fields from the saved event or close the page. Deletes go through
 * CalendarHelper, which then updates CalendarEventCache and closes the page.
 */
package com.nordevan.pellaro.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.calendar.listener.DeleteCalendarEventListener;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CalendarChatMsgFactory;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.CalendarEventCache;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.calendar.CalendarEventEditPresenter;
import com.nordevan.pellaro.presenter.calendar.RepeatFormatter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Description : This page is a detail page for calendar event
 */
public class CalendarEventDetailActivity extends BaseCalendarEventActivity {
    private String title;
    private int repeats;
    private int allDayValue;
    /**
     * Display times in seconds since the epoch; they are multiplied by 1000 before formatting, and
     * an endTime of 0 means the event has no end, which hides the end line.
     */
    private long startTime;
    private long endTime;
    /**
     * Seconds used to seed the edit pickers in setEditMode. They come from the event's
     * second-based start and end, while startTime and endTime come from its show times, so the two
     * pairs can differ.
     */
    private long editStartTime;
    private long editEndTime;
    private long eventId;
    private String ownerCode;
    private CalendarEventPojo eventPojo;
    /**
     * Decides whether the right button opens the menu or submits an update, and whether save
     * callbacks show the add-to-calendar toast and analytics.
     */
    public boolean isEditing = false;
    private ActionSheetDialog moreDialog;
    private ActionSheetDialog deleteConfirmDialog;
    private ActionSheetDialog editRepeatDialog;
    private ActionSheetDialog deleteRepeatDialog;
    /**
     * Created on first use by getSaveCalendarPresenter and shared by the add-to-my-calendar and
     * update flows.
     */
    private CalendarEventEditPresenter saveCalendarPresenter;
    private BurnMsgPresenter chatSender;
    /**
     * Origin code from the intent; canEdit allows editing only when it is 2 and the event is not a
     * system calendar event.
     */
    private int calendarFrom;

    @Override
    public void initData() {
        super.initData();
        // Must follow super.initData so the bundle fields are in place before the widget and
        // listener setup read them.
        readIntentExtras();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Depends on calendarFrom and eventPojo, both read during initData.
        updateRightLayoutState();
        setChooseCalendarVisibility(View.GONE);
        setCalendarDetailVisibility(View.VISIBLE);
        setEditFocus(false);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Draws the detail views from the fields loaded out of the intent.
        refreshAllViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                // The same button submits the edit once setEditMode(true) has set isEditing.
                if (!isEditing) {
                    showMoreDialog();
                } else {
                    updateCalendar();
                }
                break;
            case R.id.add_to_my_calendar:
                addToMyCalendar();
                break;
            case R.id.rl_repeat://repeat
                // repeatType belongs to the base editor state, not to the repeats field, so the
                // picker starts from the edit-mode value.
                RepeatSelectActivity.startWithIndex(this, repeatType);
                break;
            default:
                break;
        }
    }

    private boolean isAllDay() {
        // allDayValue is an int flag: only 1 counts as all-day, any other value shows date and
        // time.
        return allDayValue == 1;
    }

    private void updateAllDayTextView() {
        allDayTextView.setVisibility(isAllDay() ? View.VISIBLE : View.GONE);
    }

    private void updateStartTimeText() {
        Date start_date = new Date();
        // startTime is in seconds, and Date expects milliseconds.
        start_date.setTime(startTime * 1000);
        if (isAllDay()) {
            startTextView.setText(getString(R.string.calendar_start) + ":"
                    + DateUtils.getDateFormat().format(start_date));
        } else {
            startTextView.setText(getString(R.string.calendar_start) + ":"
                    + DateUtils.getDateTimeFormat().format(start_date));
        }
    }

    private void updateEndTimeText() {
        // A zero end time means no end, so the line is hidden instead of showing the epoch.
        if (endTime == 0) {
            LogUtils.log(TAG, "setEndTimeTextView mEnd_time not value");
            endTextView.setVisibility(View.GONE);
            return;
        }
        endTextView.setVisibility(View.VISIBLE);
        Date end_date = new Date();
        end_date.setTime(endTime * 1000);
        if (isAllDay()) {
            endTextView.setText(getString(R.string.calendar_end) + ":"
                    + DateUtils.getDateFormat().format(end_date));
        } else {
            endTextView.setText(getString(R.string.calendar_end) + ":"
                    + DateUtils.getDateTimeFormat().format(end_date));
        }
    }

    private void updateSystemEventViews() {
        // System events get the right button disabled and its background cleared. The else branch
        // leaves the enabled state as updateRightLayoutState set it.
        if (CalendarEventPojo.isSystemCalendarEvent(eventPojo)) {
            systemCalendarLine.setVisibility(View.VISIBLE);
            systemCalendarTextView.setVisibility(View.VISIBLE);
            setRightLayoutEnable(false);
            setRightTvBackground(0);
        } else {
            systemCalendarLine.setVisibility(View.GONE);
            systemCalendarTextView.setVisibility(View.GONE);
        }
    }

    private void addToMyCalendar() {
        LogUtils.log(TAG, "addToMyCalendar mAllDay = " + allDayValue
                + " mRepeat = " + repeats
                + " mTitle = " + title
                + "mStart_time = " + startTime
                + " mEnd_time = " + endTime
                + " mCalendar_id " + eventId
        );
        // Rewrites startTime and endTime in place before saving, so the fields keep the normalized
        // values afterwards.
        compatibleWithIosAllDay();
        // addToPhoneCalendar was chosen in readIntentExtras from the event's sync flag or the
        // session default.
        int isSyncPhone = addToPhoneCalendar ? 1 : 0;
        // The result comes back in onSaveSuccess or onSaveFailed of the presenter callback.
        getSaveCalendarPresenter().saveCalendarEvent(isSyncPhone, allDayValue, repeats,
                title, startTime, endTime, getCurrentTimeMillis());
    }

    private void compatibleWithIosAllDay() {
        LogUtils.log(TAG, "compatibleWithIosAllDay");
        // An all-day event starts at 00:00 of its start day and ends at 23:59 of its end day
        if (allDayValue == 1) {
            Calendar starCalc = Calendar.getInstance();
            starCalc.setTimeInMillis(startTime * 1000);
            starCalc.set(Calendar.HOUR_OF_DAY, 0);
            starCalc.set(Calendar.MINUTE, 0);
            // Integer division drops the milliseconds and brings the value back to seconds.
            startTime = starCalc.getTimeInMillis() / 1000;

            // A zero end is left at 0 so the event keeps having no end.
            if (endTime != 0) {
                Calendar endCalc = Calendar.getInstance();
                endCalc.setTimeInMillis(endTime * 1000);
                endCalc.set(Calendar.HOUR_OF_DAY, 23);
                endCalc.set(Calendar.MINUTE, 59);
                endTime = endCalc.getTimeInMillis() / 1000;
            }
        }
    }

    private CalendarEventEditPresenter getSaveCalendarPresenter() {
        if (null == saveCalendarPresenter) {
            saveCalendarPresenter = new CalendarEventEditPresenter(new CalendarEventEditPresenter.CalendarEventCallback() {
                @Override
                public void onSaveStart() {
                }

                @Override
                public void onSaveSuccess(CalendarEventPojo calendarEventPojo) {
                    LogUtils.log(TAG, "saveCalendarEventSuccess ");
                    // Replaces the fields with the saved event, so the following
                    // updateRightLayoutVisibility reads the saved event's owner code.
                    loadFromPojo(calendarEventPojo);
                    if (!isEditing) {
                        // isEditStatus=false
                        ToastUtils.show(getString(R.string.calendar_added));
                        setAddToMyCalendarVisibility(View.GONE);
                        AnalyticsUtils.onEvent("cAddtoMyCa", EventParams.withType(1));
                        // The add button is hidden first; the right button's visibility then
                        // depends on the reloaded ownerCode.
                        updateRightLayoutVisibility();
                    } else {
                        //isEditStatus=true
                        LogUtils.log(TAG, "saveCalendarEventSuccess  ->error isEditStatus = " + isEditing);
                    }
                }

                @Override
                public void onSaveFailed() {
                    LogUtils.log(TAG, "saveCalendarEventFail");
                    // A failed save during editing only logs, with no toast.
                    if (!isEditing) {
                        ToastUtils.show(getString(R.string.calendar_added_fail));
                        AnalyticsUtils.onEvent("cAddtoMyCa", EventParams.withType(0));
                    }
                }

                @Override
                public void onUpdateStart() {
                }

                @Override
                public void onUpdateSuccess(CalendarEventPojo calendarEventPojo) {
                    // A successful update closes the page rather than redrawing it with new
                    // values.
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.calendar_update));
                    finish();
                }

                @Override
                public void onUpdateFailed() {
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.calendar_failed_to_update));
                }
            });
        }
        return saveCalendarPresenter;
    }

    private BurnMsgPresenter getChatSender() {
        if (null == chatSender) {
            // Built once with a null argument and reused for every send.
            chatSender = new BurnMsgPresenter(null);
        }
        return chatSender;
    }

    private void showMoreDialog() {
        // Built once and reused. Each listener reads repeats when clicked, so a later change to
        // repeats still picks the right dialog.
        if (null == moreDialog) {
            moreDialog = new ActionSheetDialog(this)
                    .build()
                    .setCanceledOnTouchOutside(true);
            moreDialog.addItem(getString(R.string.send_to_chat),
                    ActionSheetDialog.SheetItemColor.BLACK,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            sendToChat();
                            //track
                            AnalyticsUtils.onEvent("cCaleSendtoChat");
                        }
                    });
            moreDialog.addItem(getString(R.string.calendar_edit_item),
                    ActionSheetDialog.SheetItemColor.BLACK,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Repeating events go through the repeat sheet first; others enter
                            // edit mode directly.
                            if (isPositive(repeats)) {
                                showEditRepeatDialog();
                            } else {
                                setEditMode(true);
                            }
                            //track
                            AnalyticsUtils.onEvent("cInfoEdit");
                        }
                    });
            moreDialog.addItem(getString(R.string.calendar_delete),
                    ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            if (isPositive(repeats)) {
                                showDeleteRepeatDialog();
                            } else {
                                // The confirm dialog keeps the deleteType from its first creation;
                                // every call here passes 0.
                                showDeleteConfirmDialog(0);
                            }
                        }
                    });
        }
        moreDialog.show();
    }

    private void showEditRepeatDialog() {
        if (null == editRepeatDialog) {
            editRepeatDialog = new ActionSheetDialog(this)
                    .build()
                    .setTitle(getString(R.string.repeat_dialog_title))
                    .setCanceledOnTouchOutside(true);
            // The sheet offers only an edit-all entry, which enters edit mode like the
            // non-repeating path.
            editRepeatDialog.addItem(getString(R.string.repeat_dialog_edit_all),
                    ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            setEditMode(true);
                        }
                    });
        }
        editRepeatDialog.show();
    }

    private void showDeleteRepeatDialog() {
        if (null == deleteRepeatDialog) {
            deleteRepeatDialog = new ActionSheetDialog(this)
                    .build()
                    .setTitle(getString(R.string.repeat_dialog_title))
                    .setCanceledOnTouchOutside(true);
            deleteRepeatDialog.addItem(getString(R.string.repeat_dialog_delete_this),
                    ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Type 1 removes only this event from the cache on success; type 2
                            // also removes by pojo, not by id.
                            deleteCalendar(1);
                        }
                    });
            deleteRepeatDialog.addItem(getString(R.string.repeat_dialog_delete_all),
                    ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            deleteCalendar(2);
                        }
                    });
            // Cancelling is tracked as type 1, a value trackDelete never sends for a real delete,
            // which uses 0, 2 and 3.
            deleteRepeatDialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
                @Override
                public void onEventCancel() {
                    LogUtils.log(TAG, "mRepeatDeleteTipDialog onEventCancel");
                    AnalyticsUtils.onEvent("cInfoDelete", EventParams.withType(1));
                }
            });
        }
        deleteRepeatDialog.show();
    }

    private void sendToChat() {
        LogUtils.log(TAG, "sendToChat ");
        // The progress dialog is dismissed in the UI continuation, whether or not a message was
        // built.
        showProgressDialog("");

        // Builds the message on the background executor and then sends it on the UI thread,
        // because the sender needs the activity.
        Task.call(new Callable<ChatMsg>() {
            @Override
            public ChatMsg call() {
                return buildChatMsg();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ChatMsg, Object>() {
            @Override
            public Object then(Task<ChatMsg> task) {
                ChatMsg chatMsg = task.getResult();
                dismissProgressDialog();
                // A null message is only logged; nothing is sent and no toast is shown.
                if (null == chatMsg) {
                    LogUtils.log(TAG, "sendToChat chatmsg->error");
                    return null;
                }
                getChatSender().sendChatMsg(CalendarEventDetailActivity.this, chatMsg);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private ChatMsg buildChatMsg() {
        ChatMsg chatMsg;
        // No chat id, content or recipient is set here, and the burn and mention flags are 0. Only
        // the event fields are filled from this page.
        int burnRead = 0;
        int burnTime = 0;
        int atFlag = 0;
        String chatId = null;
        String content = null;
        String to = null;
        chatMsg = CalendarChatMsgFactory.createCalendarMsg(chatId, content, to,
                burnRead, burnTime, atFlag, eventId,
                allDayValue, repeats, title, startTime, endTime);
        return chatMsg;
    }

    private void updateCalendar() {
        LogUtils.log(TAG, "updateCalendar");
        // Invalid input returns before the keyboard is hidden or progress is shown, so the page
        // stays in edit mode.
        boolean isDataValid = checkInputValid();
        if (!isDataValid) {
            LogUtils.log(TAG, "updateCalendar isRightData->false");
            return;
        }
        hideSoftInputFromWindow();
        showProgressDialog("");
        boolean syncPhoneIsEnable = PermissionUtils.hasCalendarPermission(this);
        // Syncing to the phone needs both the toggle and the calendar permission; either missing
        // sends 0.
        int isSyncPhone = (addToPhoneCalendar && syncPhoneIsEnable) ? 1 : 0;
        // The update takes its values from the base editor widgets (allDay, repeatType, content,
        // picker times), not from the detail fields; eventId and eventPojo identify the event.
        int isAllDay = allDay ? 1 : 0;
        getSaveCalendarPresenter().updateCalendarEvent(isSyncPhone, isAllDay,
                repeatType, getContentText(),
                getStartTimeSeconds(),
                getEndTimeSeconds(), eventId, eventPojo);
    }

    /**
     * Open activity with a new event
     *
     * @param context      Context
     * @param eventId      Event Id
     * @param title        Title value
     * @param repeat       Repeat value
     * @param allDay       All day flag
     * @param startTime    Start time
     * @param endTime      End time
     * @param ownerCode    Owner id
     * @param calendarFrom Calendar from
     */
    public static void openNewEvent(Context context, long eventId,
                                    String title, int repeat, int allDay,
                                    long startTime, long endTime, String ownerCode, int calendarFrom) {
        // This bundle carries no edit times and no pojo. readIntentExtras then reads the edit
        // times as 0, leaves eventPojo null and takes addToPhoneCalendar from the session default.
        Bundle bundle = new Bundle();
        bundle.putLong("event_identifier", eventId);
        bundle.putString("title", title);
        bundle.putInt("repeats", repeat);
        bundle.putInt("all_day", allDay);
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putString("owner_code", ownerCode);
        bundle.putInt("calendar_from", calendarFrom);
        ActivityUtils.startActivityWithBundle(context, CalendarEventDetailActivity.class, bundle);
    }

    /** The calendar list and the reminder dialog open an event by this name. */
    public static void start(Context context, CalendarEventPojo calendarPojo, int fromValues) {
        // Same bundle as openEventDetail.
        openEventDetail(context, calendarPojo, fromValues);
    }

    /**
     * Open this activity now with current {@link CalendarEventPojo}
     *
     * @param context        Context
     * @param calendarPojo   Calendar pojo
     * @param fromValues Calendar from
     */
    public static void openEventDetail(Context context, CalendarEventPojo calendarPojo, int fromValues) {
        // Keys must match those read in readIntentExtras; a mismatched key reads back as 0 or
        // null.
        Bundle bundle = new Bundle();
        bundle.putLong("event_identifier", calendarPojo.getEventId());
        bundle.putString("title", calendarPojo.getTitle());
        bundle.putInt("repeats", calendarPojo.getRepeats());
        bundle.putInt("all_day", calendarPojo.getAllDay());
        // Show times feed the detail lines, and the second-based times below feed the edit
        // pickers.
        bundle.putLong("start_time", calendarPojo.getShowStartTime());
        bundle.putLong("end_time", calendarPojo.getShowEndTime());
        bundle.putLong("calendar_edit_start_time", calendarPojo.getStartTimeSecond());
        bundle.putLong("calendar_edit_end_time", calendarPojo.getEndTimeSecond());
        bundle.putString("owner_code", calendarPojo.getOwner());
        bundle.putSerializable("calendar_pojo", calendarPojo);
        bundle.putInt("calendar_from", fromValues);
        ActivityUtils.startActivityWithBundle(context, CalendarEventDetailActivity.class, bundle);
    }

    private void loadFromPojo(CalendarEventPojo calendarEventPojo) {
        LogUtils.log(TAG, "saveCalendarUpdateLocalData ");
        if (null == calendarEventPojo) {
            LogUtils.log(TAG, "saveCalendarUpdateLocalData  calendarEventPojo->error");
            return;
        }
        // eventPojo and addToPhoneCalendar are not touched here; only the scalar fields are
        // replaced.
        eventId = calendarEventPojo.getEventId();
        ownerCode = calendarEventPojo.getOwner();
        startTime = calendarEventPojo.getShowStartTime();
        endTime = calendarEventPojo.getShowEndTime();
        editStartTime = calendarEventPojo.getStartTimeSecond();
        editEndTime = calendarEventPojo.getEndTimeSecond();
        title = calendarEventPojo.getTitle();
        repeats = calendarEventPojo.getRepeats();
        allDayValue = calendarEventPojo.getAllDay();
    }

    private void initFromValues(String title, int allDayValues, int repeatVlaues,
                                long startTime, long endTime, int addToPhoneValues) {
        // Pushes the values into the base editor widgets; the show calls afterwards render the
        // texts from that state.
        setStartDate(startTime);
        setEndDate(endTime);
        setAllDayMode(allDayValues);
        setRepeatType(repeatVlaues);
        setAddToPhoneCalendarState(addToPhoneValues, false);
        setContentText(title);
        showStartDateText();
        showEndDateText();
        updateRepeatText();
    }

    /**
     * Open this activity with the given {@link CalendarEventPojo}
     *
     * @param context        Context
     * @param calendarPojo   Calendar pojo
     * @param fromType       From values
     */
    public static void openEventEditor(Context context, CalendarEventPojo calendarPojo, int fromType) {
        // Builds the same bundle as openEventDetail; nothing here sets isEditing, so the page
        // opens in detail mode.
        Bundle bundle = new Bundle();
        bundle.putLong("event_identifier", calendarPojo.getEventId());
        bundle.putString("title", calendarPojo.getTitle());
        bundle.putInt("repeats", calendarPojo.getRepeats());
        bundle.putInt("all_day", calendarPojo.getAllDay());
        bundle.putLong("start_time", calendarPojo.getShowStartTime());
        bundle.putLong("end_time", calendarPojo.getShowEndTime());
        bundle.putLong("calendar_edit_start_time", calendarPojo.getStartTimeSecond());
        bundle.putLong("calendar_edit_end_time", calendarPojo.getEndTimeSecond());
        bundle.putString("owner_code", calendarPojo.getOwner());
        bundle.putSerializable("calendar_pojo", calendarPojo);
        bundle.putInt("calendar_from", fromType);
        ActivityUtils.startActivityWithBundle(context, CalendarEventDetailActivity.class, bundle);
    }

    // Switches the page between edit mode and detail mode
    private void setEditMode(boolean isEdit) {
        // Permission is checked on each switch, so a revoked permission turns the sync toggle off
        // in the editor.
        boolean syncPhoneIsEnable = PermissionUtils.hasCalendarPermission(CalendarEventDetailActivity.this);
        isEditing = isEdit;
        updateEditUi(isEdit);
        if (isEdit) {
            //Only show views which need to show when  switch to edit status
            initFromValues(title, allDayValue, repeats, editStartTime, editEndTime,
                    (addToPhoneCalendar && syncPhoneIsEnable) ? 1 : 0);
        } else {
            //Only show views which need to show
            refreshAllViews();
        }
    }

    private void updateEditUi(boolean isEdit) {
        if (isEdit) {
            // The pickers are set up again each time editing starts.
            initTimePicker();
            initAllDayTimePicker();
            setChooseCalendarVisibility(View.VISIBLE);
            setCalendarDetailVisibility(View.GONE);
            setEditFocus(true);
            setRightTvText(getString(R.string.calendar_done));
            setMidText(R.string.calendar_edit);
            // Clearing the background leaves only the done text on the right button.
            setRightTvBackground(0);
        } else {
            setChooseCalendarVisibility(View.GONE);
            setCalendarDetailVisibility(View.VISIBLE);
            setEditFocus(false);
            setRightTvBackground(R.drawable.icon_more);
            setMidText(R.string.calendar_info);
            setRightTvText("");
        }
    }

    private void showDeleteConfirmDialog(final int deleteType) {
        if (null == deleteConfirmDialog) {
            // Built once; later calls reuse it with the deleteType from its first creation.
            deleteConfirmDialog = new ActionSheetDialog(this)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle(getString(R.string.are_you_sure_to_delete));
            deleteConfirmDialog.addItem(getString(R.string.ok),
                    ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            deleteCalendar(deleteType);
                        }
                    });
            deleteConfirmDialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
                @Override
                public void onEventCancel() {
                    LogUtils.log(TAG, "confirmDeleteDialog onEventCancel");
                    AnalyticsUtils.onEvent("cInfoDelete", EventParams.withType(1));
                }
            });
        }
        deleteConfirmDialog.show();
    }

    /**
     * Delete a local calendar event
     *
     * @param deleteType 0 for a non-repeating event, 1 for this occurrence, 2 for all occurrences
     */
    private void deleteCalendar(final int deleteType) {
        LogUtils.log(TAG, "deleteCalendar");
        // Without a pojo, as when opened through openNewEvent, nothing is deleted and nothing is
        // tracked.
        if (null == eventPojo) {
            LogUtils.log(TAG, "deleteCalendar mCalendarEventPojo->error");
            return;
        }
        showProgressDialog("");
        CalendarHelper.deleteCalendarEvent(this, deleteType, eventPojo, new DeleteCalendarEventListener() {
            @Override
            public void onDeleteSuccess(Status status, int deleteType) {
                LogUtils.log(TAG, "onDeleteCalendarEventSuccess status = " + status + ",deleteType=" + deleteType);
                dismissProgressDialog();
                ToastUtils.show(getString(R.string.calendar_delete_success));
                // The callback's own deleteType is tested here. Type 0 removes the cached entry by
                // event id, cast to int; types 1 and 2 remove it by pojo.
                if (deleteType == 0) {
                    CalendarEventCache.getInstance().removeByEventId((int) eventPojo.getEventId());
                } else if (deleteType == 1
                        || deleteType == 2) {
                    CalendarEventCache.getInstance().removeEvent(eventPojo);
                }
                finish();
            }

            @Override
            public void onDeleteError(Status status, int deleteType) {
                LogUtils.log(TAG, "onDeleteCalendarEventFailed status = " + status + ",deleteType=" + deleteType);
                dismissProgressDialog();
                ToastUtils.show(getString(R.string.calendar_delete_fail));
            }
        });
        // Runs as soon as the request is issued, so the event is recorded even if the delete later
        // fails.
        trackDelete(deleteType);
    }

    private void trackDelete(int deleteType) {
        HashMap<String, String> map;
        // Maps delete types to analytics types 0→0, 1→2 and 2→3; any other value records nothing.
        if (deleteType == 0) {
            map = EventParams.withType(0);
        } else if (deleteType == 1) {
            map = EventParams.withType(2);
        } else if (deleteType == 2) {
            map = EventParams.withType(3);
        } else {
            return;
        }
        AnalyticsUtils.onEvent("cInfoDelete", map);
    }

    @Override
    public String getMidTitle() {
        return getString(R.string.calendar_info);
    }

    private void readIntentExtras() {
        // With no extras, every field keeps its default: ids 0, strings null, no pojo.
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            LogUtils.log(TAG, "getBundle bundle->error");
            return;
        }
        eventId = bundle.getLong("event_identifier");
        title = bundle.getString("title");
        repeats = bundle.getInt("repeats");
        allDayValue = bundle.getInt("all_day");
        startTime = bundle.getLong("start_time");
        endTime = bundle.getLong("end_time");
        editStartTime = bundle.getLong("calendar_edit_start_time");
        editEndTime = bundle.getLong("calendar_edit_end_time");
        ownerCode = bundle.getString("owner_code");
        calendarFrom = bundle.getInt("calendar_from");
        // Present only when the page is opened through openEventDetail, openEventEditor or start.
        eventPojo = (CalendarEventPojo) bundle.getSerializable("calendar_pojo");
        if (null != eventPojo) {
            // An existing event keeps its own sync flag. Otherwise the session default applies,
            // but only if the calendar permission is granted.
            addToPhoneCalendar = eventPojo.getSyncPhone() == 1;
        } else {
            if (PermissionUtils.hasCalendarPermission(this)) {
                addToPhoneCalendar = SessionConfig.isAddToPhoneCalendarDefault(this);
            } else {
                LogUtils.log(TAG, "getbundle has no permission>warn!");
                addToPhoneCalendar = false;
            }
        }
    }

    /**
     * Refresh this page all views
     */
    private void refreshAllViews() {
        // updateSystemEventViews runs last so that its disabling of the right button is not undone
        // by the earlier steps.
        updateRightLayoutVisibility();
        updateAddToMyCalendarVisibility();
        updateContentText();
        updateRepeatTextView();
        updateAllDayTextView();
        updateStartTimeText();
        updateEndTimeText();
        updateSystemEventViews();
    }

    /**
     * Control right layout visibility
     */
    private void updateRightLayoutVisibility() {
        // Owners see the right button; non-owners instead see the add-to-my-calendar view, the
        // inverse test below.
        int visibility = isOwner() ? View.VISIBLE : View.GONE;
        setRightLayoutVisible(visibility);
    }

    private boolean canEdit() {
        // Only origin 2 allows editing, and only for non-system events; origin 1 and every other
        // value return false.
        if (1 == calendarFrom) {
            return false;
        } else if (2 == calendarFrom) {
            if (CalendarEventPojo.isSystemCalendarEvent(eventPojo)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void updateRightLayoutState() {
        // Stays 0 when editing is not allowed, and that 0 is passed to setRightTvBackground.
        int moreBackground = 0;
        if (canEdit()) {
            setRightLayoutEnable(true);
            moreBackground = R.drawable.icon_more;
        } else {
            setRightLayoutEnable(false);
        }
        setRightTvBackground(moreBackground);
    }

    private void updateContentText() {
        // An empty or null title leaves whatever content text was already set.
        if (!StringUtils.isEmpty(title)) {
            setContentText(title);
        }
    }

    /**
     * If the current user is not the owner of the event, then show this view.
     */
    private void updateAddToMyCalendarVisibility() {
        int visibility = isOwner() ? View.GONE : View.VISIBLE;
        setAddToMyCalendarVisibility(visibility);
    }

    private boolean isOwner() {
        // Without an owner code the user counts as a non-owner: the right button is hidden and the
        // add view is shown.
        if (StringUtils.isEmpty(ownerCode)) {
            LogUtils.log(TAG, "setAddToMyCalendarVisibility mOwnerCode->error");
            return false;
        }
        String myAccount = UserManager.getInstance().getCurrentUserCode();
        // equals is called on ownerCode, so a null current user code just gives false.
        return (ownerCode.equals(myAccount));
    }

    /**
     * Update repeat string from event
     */
    private void updateRepeatTextView() {
        // An empty repeat text, for example for a non-repeating value, hides the repeat line.
        String repeatText = RepeatFormatter.getRepeatText(repeats);
        if (!StringUtils.isEmpty(repeatText)) {
            repeatTextView.setVisibility(View.VISIBLE);
            repeatTextView.setText(getString(R.string.calendar_repeat) + ":" + repeatText);
        } else {
            repeatTextView.setVisibility(View.GONE);
        }
    }
}
