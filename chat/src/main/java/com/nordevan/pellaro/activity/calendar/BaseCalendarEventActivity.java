/*
 * Base screen for creating or editing a calendar event, with a title, start and end times, an
 * all-day flag, a repeat type and a choice to also write the event to the phone calendar. onCreate
 * runs three hooks in order: initData, then initView (which inflates the layout, finds the views,
 * wires the row clicks and switches, and calls initWidget), then initListener; subclasses fill
 * these in. Tapping the start or end row opens one of two pickers, a date-time picker or a
 * date-only all-day picker, chosen by allDay. Both pickers report into the shared startDate and
 * endDate fields, and the pickingStart flag tells them which one to update. Picks are checked with
 * isValidTimeRange, and a new start pushes a conflicting end forward. Before saving,
 * checkInputValid validates the fields, and getStartTimeSeconds and getEndTimeSeconds return epoch
 * seconds, with 0 meaning unset.
 */
package com.nordevan.pellaro.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnCancelListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.calendar.RepeatSelectEvent;
import com.nordevan.pellaro.presenter.calendar.RepeatFormatter;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.nordevan.pellaro.view.picker.allday.AllDayDatePicker;
import com.nordevan.pellaro.view.picker.builder.AllDayDatePickerBuilder;
import com.nordevan.pellaro.view.picker.builder.DateTimePickerBuilder;
import com.nordevan.pellaro.view.picker.datetime.DateTimePicker;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for the rows and the state listener for both switches, so every row
 * tap and toggle comes back to onClick, toggleToOn or toggleToOff here.
 */
public class BaseCalendarEventActivity extends BaseActivity implements SwitchView.OnStateChangedListener {

    private DateTimePicker timePicker;
    private AllDayDatePicker allDayTimePicker;

    /**
     * Set by showStartTimePicker (true) and showEndTimePicker (false) just before a picker opens;
     * both pickers' select and clear callbacks read it to decide whether the result belongs to the
     * start or the end.
     */
    public boolean pickingStart = false;

    //日历内容
    protected EmojiconEditText editContent;

    //开始时间
    private RelativeLayout startLayout;
    private TextView startContentText;

    //结束时间
    private RelativeLayout endLayout;
    private TextView endContentText;

    //全天选择
    private SwitchView allDaySwitch;

    //添加到系统日历
    private SwitchView addPhoneCalendarSwitch;

    //重复
    private RelativeLayout repeatLayout;
    private TextView repeatContentText;

    private LinearLayout chooseCalendarLayout;
    private TextView addToMyCalendarText;

    private LinearLayout calendarDetailLayout;

    //开始时间部分text
    protected TextView startTextView;
    protected TextView endTextView;
    protected TextView repeatTextView;
    protected TextView allDayTextView;
    protected View systemCalendarLine;
    protected TextView systemCalendarTextView;

    /**
     * Null means unset. These objects are changed in place: the all-day picker copies hours and
     * minutes into them, and the seconds getters reset their time of day.
     */
    public Date startDate;
    public Date endDate;
    private CommonDialog mClearDlg;

    /**
     * Becomes true only after the calendar permission is granted, after the phone-calendar toggle
     * is turned on through setAddToPhoneCalendarState(1, ...), and false again when the switch is
     * turned off.
     */
    public boolean addToPhoneCalendar = false;
    /**
     * Mirrors the all-day switch and chooses between the two pickers, the two display formats and
     * the range rules used in validation.
     */
    public boolean allDay = false;
    public int repeatType;

    /**
     * Called when the phone-calendar switch is turned on. If permission is granted, the switch is
     * shown open and saved, and the flag is set. If it is refused, the switch is still shown open
     * and saved while the not-saved dialog is up; the dialog's OK button then turns it off and
     * saves false, and addToPhoneCalendar is never set.
     */
    private void requestCalendarPermission() {
        LogUtils.log(TAG, "checkAddCalendarPermission");
        PermissionUtils.requestPermissions(this, new String[] {
                        "android.permission.WRITE_CALENDAR"
                },
                new PermissionUtils.PermissionCallback() {

                    @Override
                    public void gotPermissions() {
                        setAddPhoneCalendarOpened(true, true);
                        addToPhoneCalendar = true;
                    }

                    @Override
                    public void rejectPermissions(List<String> permissions) {
                        LogUtils.log(TAG, "not Permission");
                        setAddPhoneCalendarOpened(true, true);
                        showNotSavedDialog();
                    }

                    @Override
                    public boolean showDialog(Activity context, PermissionUtils.PermissionRationale permissionRationale) {
                        return false;
                    }
                }
        );
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled, so OK is the only way out, and
     * OK always turns the phone-calendar switch back off.
     */
    private void showNotSavedDialog() {
        if (mClearDlg == null) {
            mClearDlg = new CommonDialog(this).builder().setCancelable(false).setMessage(getString(R.string.calendar_event_not_be_saved))
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setAddPhoneCalendarOpened(false, true);
                            mClearDlg.dismiss();
                        }
                    });
        }
        mClearDlg.show();
    }

    /**
     * Inclusive comparison, so equal instants count as in order.
     */
    private boolean isNotAfter(Date one, Date two) {
        return one.getTime() <= two.getTime();
    }

    /**
     * In all-day mode, clones are compared so the stored dates are not changed. The start is moved
     * to 00:00 and the end to 23:59, keeping their seconds and milliseconds. For example, a start
     * of 18:30 and an end of 09:00 on the same day become 00:00 and 23:59 and pass, so only the
     * day matters. In timed mode the start must be strictly before the end, so equal times fail.
     */
    private boolean isValidTimeRange(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            LogUtils.log(TAG, "comparedStartTimeAndEndTime startDate or endDate->error");
            return false;
        }

        if (allDay) {
            Date newStartDate = (Date) startDate.clone();
            newStartDate.setHours(0);
            newStartDate.setMinutes(0);

            Date newEndDate = (Date) endDate.clone();
            newEndDate.setMinutes(59);
            newEndDate.setHours(23);

            return isNotAfter(newStartDate, newEndDate);
        } else {
            return startDate.before(endDate);
        }
    }

    /**
     * initWidget runs last, after every view field is assigned, so subclass code there can use
     * them.
     */
    private void initView() {
        setMidText(getMidTitle());
        setContentView(R.layout.base_calendar_page);
        editContent = (EmojiconEditText) findViewById(R.id.edit_calendar_content);
        startLayout = (RelativeLayout) findViewById(R.id.rl_starts);
        repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
        endLayout = (RelativeLayout) findViewById(R.id.rl_end);
        startContentText = (TextView) findViewById(R.id.iv_starts_content);
        endContentText = (TextView) findViewById(R.id.iv_end_content);
        allDaySwitch = (SwitchView) findViewById(R.id.switch_all_day);
        addPhoneCalendarSwitch = (SwitchView) findViewById(R.id.switch_add_phone_calendar);
        repeatContentText = (TextView) findViewById(R.id.iv_repeat_content);
        chooseCalendarLayout = (LinearLayout) findViewById(R.id.ly_choose_calendar);
        calendarDetailLayout = (LinearLayout) findViewById(R.id.ly_calendar_detail);
        addToMyCalendarText = (TextView) findViewById(R.id.add_to_my_calendar);

        startTextView = (TextView) findViewById(R.id.txt_start);
        endTextView = (TextView) findViewById(R.id.txt_end);
        repeatTextView = (TextView) findViewById(R.id.txt_repeat);
        allDayTextView = (TextView) findViewById(R.id.txt_all_day);
        systemCalendarLine = findViewById(R.id.txt_system_calendar_line);
        systemCalendarTextView = (TextView) findViewById(R.id.txt_system_calendar);

        setAllDaySwitchListener(this);
        setAddPhoneCalendarListener(this);
        addToMyCalendarText.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        initWidget();
    }

    /**
     * A start time is required; its absence is the only case reported here.
     */
    private boolean checkStartTime() {
        if (startDate == null) {
            ToastUtils.show(R.string.calendar_start_time_is_not_be_empty);
            return false;
        }
        return true;
    }

    /**
     * The end time is optional: a null end passes, and a set end must form a valid range with the
     * start.
     */
    private boolean checkEndTime() {
        if (endDate == null) {
            return true;
        }
        if (!isValidTimeRange(startDate, endDate)) {
            ToastUtils.show(R.string.compared_time);
            return false;
        }
        return true;
    }

    /**
     * The text is trimmed first, so a title made only of spaces is rejected.
     */
    private boolean checkTitle() {
        if (StringUtils.isEmpty(getContentText())) {
            ToastUtils.show(R.string.calendar_title_is_not_empty);
            return false;
        }
        return true;
    }

    /**
     * Runs after a new start is picked, so startDate is non-null here. If the end is still
     * strictly after the start, nothing changes; an end equal to the start is also moved. In timed
     * mode the end becomes the start plus one hour, for example a start of 10:00 with an end of
     * 09:30 gives 11:00. In all-day mode it becomes 23:59 on the start's day.
     */
    private void adjustEndTimeAfterStartChange() {
        LogUtils.log(TAG, "startTimeChangeAndChnageEndTime ");
        if (endDate == null) {
            LogUtils.log(TAG, "startTimeChangeAndChnageEndTime mEndDate->null not change");
            return;
        }

        if (startDate.before(endDate)) {
            LogUtils.log(TAG, "startTimeChangeAndChnageEndTime not need change ");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        if (allDay) {
            calendar.setTime((Date) startDate.clone());
            calendar.set(Calendar.HOUR_OF_DAY, 23);//CHECKSTYLE IGNORE THIS LINE
            calendar.set(Calendar.MINUTE, 59);//CHECKSTYLE IGNORE THIS LINE
        } else {
            calendar.add(Calendar.HOUR, 1);
        }

        endDate = calendar.getTime();
    }

    /**
     * Requires a start, which also keeps defaultEndTime from reading a null startDate. Both
     * pickers must already be built by initTimePicker and initAllDayTimePicker.
     */
    private void showEndTimePicker() {
        if (!checkStartTime()) {
            return;
        }

        pickingStart = false;
        Date defaultTime = endDate != null ? endDate : defaultEndTime();

        if (allDay) {
            allDayTimePicker.setDate(defaultTime);
            allDayTimePicker.show();
        } else {
            timePicker.setDate(defaultTime);
            timePicker.show();
        }
    }

    /**
     * pickingStart is set before the picker check, so it stays true even when this returns early.
     * If there is no start yet, the picker opens at defaultStartTime.
     */
    private void showStartTimePicker() {
        pickingStart = true;
        LogUtils.log(TAG, "chooseStartTime");

        if (timePicker == null) {
            LogUtils.log(TAG, "chooseStartTime rl_starts mLTimePickerView->error");
            return;
        }

        if (allDay) {
            allDayTimePicker.setDate((startDate != null ? startDate : defaultStartTime()));
            allDayTimePicker.show();
        } else {
            timePicker.setDate(startDate != null ? startDate : defaultStartTime());
            timePicker.show();
        }
    }

    // Now, rounded up to the next ten-minute mark
    private Date defaultStartTime() {
        // Adds 10 minus (minute mod 10) minutes, for example 14:37 becomes 14:40. At an exact mark
        // such as 14:40 it adds a full 10 minutes, giving 14:50. Seconds are left as they are.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 10 - calendar.get(Calendar.MINUTE) % 10);
        return calendar.getTime();
    }

    /**
     * Default end shown in the end picker when no end is set: the start plus one hour. startDate
     * must be non-null.
     */
    private Date defaultEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.HOUR, 1);
        return calendar.getTime();
    }

    /**
     * Empty hook. onCreate calls it before initView, so no view field has been assigned when it
     * runs.
     */
    public void initData() {
    }

    public void setChooseCalendarVisibility(int visibility) {
        chooseCalendarLayout.setVisibility(visibility);
    }

    /**
     * Only state 1 means on; any other value turns the flag and the switch off. save also persists
     * the choice through setAddPhoneCalendarOpened.
     */
    public void setAddToPhoneCalendarState(int state, boolean save) {
        if (state == 1) {
            addToPhoneCalendar = true;
            setAddPhoneCalendarOpened(true, save);
        } else {
            addToPhoneCalendar = false;
            setAddPhoneCalendarOpened(false, save);
        }
    }

    /**
     * The value is in seconds and is multiplied by 1000 to get milliseconds. 0 is the unset
     * sentinel and leaves startDate as it was, matching the 0 returned by getStartTimeSeconds.
     */
    public void setStartDate(long dtstart) {
        if (dtstart == 0) {
            return;
        }

        startDate = new Date(dtstart * 1000);
    }

    public void setAllDaySwitchListener(SwitchView.OnStateChangedListener listener) {
        allDaySwitch.setOnStateChangedListener(listener);
    }

    public void setRepeatText(String repeatText) {
        repeatContentText.setText(repeatText);
    }

    public void setAllDayOpened(boolean opened) {
        allDaySwitch.setOpened(opened);
    }

    /**
     * When save is true, the state is also stored in SessionConfig, not just shown on the switch.
     */
    public void setAddPhoneCalendarOpened(boolean opened, boolean save) {
        addPhoneCalendarSwitch.setOpened(opened);
        if (save) {
            SessionConfig.setAddToPhoneCalendar(this, opened);
        }
    }

    /**
     * Empty hook, run by onCreate after initView, so view fields are available here.
     */
    public void initListener() {
    }

    public void setCalendarDetailVisibility(int visibility) {
        calendarDetailLayout.setVisibility(visibility);
    }

    /**
     * Same seconds-to-milliseconds rule and 0 sentinel as setStartDate.
     */
    public void setEndDate(long dtend) {
        if (dtend == 0) {
            return;
        }
        endDate = new Date(dtend * 1000);
    }

    public void setAddPhoneCalendarListener(SwitchView.OnStateChangedListener listener) {
        addPhoneCalendarSwitch.setOnStateChangedListener(listener);
    }

    public void setStartText(String startText) {
        startContentText.setText(startText);
    }

    /**
     * Turning focus on sets both focusable flags before requestFocus; turning it off stops the
     * field from taking focus at all.
     */
    public void setEditFocus(boolean isFocus) {
        if (isFocus) {
            editContent.setFocusableInTouchMode(true);
            editContent.setFocusable(true);
            editContent.requestFocus();
        } else {
            editContent.setFocusable(false);
            editContent.setFocusableInTouchMode(false);
        }
    }

    public void initWidget() {
    }

    public void setAddToMyCalendarVisibility(int visibility) {
        addToMyCalendarText.setVisibility(visibility);
    }

    public void setEndText(String endText) {
        endContentText.setText(endText);
    }

    /**
     * Used by both pickers' clear buttons. Clearing the start also clears the end, since an end
     * without a start cannot be edited; clearing the end leaves the start.
     */
    public void setAllDayState(boolean isStart) {
        if (isStart) {
            clearStartDate();
        }
        clearEndDate();
    }

    /**
     * Passed to setMidText in initView; empty by default.
     */
    public String getMidTitle() {
        return "";
    }

    /**
     * Only 1 enables all-day mode. This sets the field and the switch together but does not
     * refresh the date texts.
     */
    public void setAllDayMode(int allDay) {
        if (allDay == 1) {
            this.allDay = true;
            setAllDayOpened(true);
        } else {
            this.allDay = false;
            setAllDayOpened(false);
        }
    }

    /**
     * The text is run through TextFormatUtils before display. For non-empty input, the cursor is
     * placed using the length of the raw input.
     */
    public void setContentText(String contentText) {
        editContent.setText(TextFormatUtils.formatText(contentText));
        if (!StringUtils.isEmpty(contentText)) {
            editContent.setSelection(contentText.length());
        }
    }

    public String getContentText() {
        return editContent.getText().toString().trim();
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * Built only once. Picking a start stores it, closes the picker, moves the end if needed and
     * refreshes both texts. Picking an end that fails isValidTimeRange shows a toast and returns
     * without dismissing, so the picker stays open for another try. The clear button closes the
     * picker and empties the start and end, or only the end.
     */
    public void initTimePicker() {
        if (timePicker == null) {
            timePicker = new DateTimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(final Date date, View v) {
                    LogUtils.log(TAG, "onTimeSelect date = " + date.toString());
                    if (pickingStart) {
                        startDate = date;
                        showStartDateText();
                        timePicker.dismiss();
                        adjustEndTimeAfterStartChange();
                        showEndDateText();
                    } else {
                        if (!isValidTimeRange(startDate, date)) {
                            ToastUtils.show(getString(R.string.compared_time));
                            return;
                        }
                        endDate = date;
                        showEndDateText();
                        timePicker.dismiss();
                    }
                }
            }).setCancelText(getString(R.string.picker_clear)).setSubmitText(getString(R.string.picker_select)).setType(new boolean[] {
                    true, DateUtils.showSecondPickerColumn(), true, true
            }).setClearListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    timePicker.dismiss();
                    setAllDayState(pickingStart);
                }
            }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                @Override
                public void onTimeSelectChanged(Date date) {
                    LogUtils.log(TAG, "onTimeSelectChanged date =" + date.toString());
                }
            }).setOutSideCancelable(true).build();
        }
    }

    public boolean isPositive(int num) {
        return num > 0;
    }

    /**
     * Date-only counterpart of initTimePicker, built once. A picked start keeps the previous
     * start's hours and minutes, so switching back to timed mode shows the same time. The first
     * end picked is set to 23:59; later picks keep the current end's time of day.
     */
    public void initAllDayTimePicker() {
        if (allDayTimePicker == null) {
            allDayTimePicker = new AllDayDatePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View view) {
                    if (pickingStart) {
                        if (startDate != null) {
                            // Changes the Date object the picker passed in, which then becomes
                            // startDate itself.
                            date.setMinutes(startDate.getMinutes());
                            date.setHours(startDate.getHours());
                        }
                        startDate = date;
                        showStartDateText();
                        allDayTimePicker.dismiss();


                        adjustEndTimeAfterStartChange();
                        showEndDateText();
                    } else {
                        if (!isValidTimeRange(startDate, date)) {
                            ToastUtils.show(getString(R.string.compared_time));
                            return;
                        }

                        // In all-day mode isValidTimeRange already treats the end as 23:59, so the
                        // stored value is brought in line with that.
                        if (endDate == null) {
                            endDate = date;
                            endDate.setHours(23);//CHECKSTYLE IGNORE THIS LINE
                            endDate.setMinutes(59);//CHECKSTYLE IGNORE THIS LINE
                        } else {
                            date.setHours(endDate.getHours());
                            date.setMinutes(endDate.getMinutes());
                            endDate = date;
                        }

                        showEndDateText();
                        allDayTimePicker.dismiss();
                    }
                }
            }).setCancelText(getString(R.string.picker_clear)).setSubmitText(getString(R.string.picker_select)).setType(new boolean[] {
                    true, true, true
            }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                @Override
                public void onTimeSelectChanged(Date date) {
                    LogUtils.log(TAG, "onTimeSelectChanged mAllDayPickerView date =" + date.toString());
                }
            }).setOutSideCancelable(true).setClearListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    allDayTimePicker.dismiss();
                    setAllDayState(pickingStart);
                }
            }).build();
        }
    }

    /**
     * Shows the label for the current repeatType, using RepeatFormatter.
     */
    public void updateRepeatText() {
        setRepeatText(RepeatFormatter.getRepeatText(repeatType));
    }

    /**
     * Clears both the field and its text, so a later showStartDateText returns without changing
     * anything.
     */
    public void clearStartDate() {
        startDate = null;
        setStartText("");
    }

    public void clearEndDate() {
        endDate = null;
        setEndText("");
    }

    /**
     * Checks run in order: title, then start, then end. The first failure shows its own toast and
     * stops, so at most one message appears.
     */
    public boolean checkInputValid() {
        if (!checkTitle()) {
            return false;
        }

        if (!checkStartTime()) {
            return false;
        }

        if (!checkEndTime()) {
            return false;
        }

        return true;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * In all-day mode this permanently resets startDate's hours and minutes to 00:00; seconds and
     * milliseconds stay, and the milliseconds are dropped by the division. For example,
     * 1,700,000,123,456 ms gives 1,700,000,123. An unset start returns 0.
     */
    public long getStartTimeSeconds() {
        if (startDate != null) {
            if (allDay) {
                startDate.setMinutes(0);
                startDate.setHours(0);
            }
            return startDate.getTime() / 1000;
        } else {
            return 0;
        }
    }

    /**
     * In all-day mode this permanently sets endDate to 23:59 of its day before converting to
     * seconds; an unset end returns 0.
     */
    public long getEndTimeSeconds() {
        if (endDate != null) {
            if (allDay) {
                endDate.setMinutes(59);//CHECKSTYLE IGNORE THIS LINE
                endDate.setHours(23);//CHECKSTYLE IGNORE THIS LINE
            }
            return endDate.getTime() / 1000;
        } else {
            return 0;
        }
    }

    /**
     * A null end leaves the current text untouched. All-day mode shows only the date, otherwise
     * date and time.
     */
    public void showEndDateText() {
        LogUtils.log(TAG, "isAllDayeEndTimeShow");
        if (endDate == null) {
            LogUtils.log(TAG, "isAllDayeEndTimeShow mEndDate->error");
            return;
        }
        setEndText((allDay ? DateUtils.getDateFormat() : DateUtils.getDateTimeFormat()).format(endDate));
    }

    /**
     * The repeat row and the add-to-my-calendar text are also wired to this listener but take the
     * default branch here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_starts:
                showStartTimePicker();
                break;
            case R.id.rl_end:
                showEndTimePicker();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the init hooks and initView run after super.onCreate, and initListener
     * runs last, once the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListener();
    }

    /**
     * A blank repeat text is ignored completely, so repeatType keeps its old value.
     */
    public void onEventMainThread(RepeatSelectEvent event) {
        if (StringUtils.isEmpty(event.getRepeatText())) {
            LogUtils.log(TAG, "EBRepeatSelect content->error");
            return;
        }
        setRepeatText(event.getRepeatText());
        repeatType = event.getRepeatType();
    }

    /**
     * Same rules as showEndDateText, applied to startDate.
     */
    public void showStartDateText() {
        LogUtils.log(TAG, "isAllDayStartTimeShow");

        if (startDate == null) {
            LogUtils.log(TAG, "isAllDayStartTimeShow mStartDate->error");
            return;
        }

        setStartText((allDay ? DateUtils.getDateFormat() : DateUtils.getDateTimeFormat()).format(startDate));
    }

    /**
     * Returns if the edit field was never set up, which is possible before initView runs.
     */
    public void showKeyboard() {
        if (editContent == null) {
            LogUtils.log(TAG, "showKeyBoard mCalendarEventEdit not init");
            return;
        }
        showSoftKeyBoard(editContent, 200);
    }

    /**
     * Turning all-day off changes no dates, only how they are displayed. Turning the phone
     * calendar off needs no permission and is saved at once.
     */
    @Override
    public void toggleToOff(View toggleableView) {
        LogUtils.log(TAG, "toggleToOff ");

        switch (toggleableView.getId()) {
            case R.id.switch_all_day:
                setAllDayOpened(false);
                allDay = false;
                showStartDateText();
                showEndDateText();
                break;
            case R.id.switch_add_phone_calendar:
                setAddPhoneCalendarOpened(false, true);
                addToPhoneCalendar = false;
                break;
            default:
                break;
        }
    }

    /**
     * Turning on the phone calendar does not open the switch directly: requestCalendarPermission
     * decides the final state from the permission result.
     */
    @Override
    public void toggleToOn(View toggleableView) {
        LogUtils.log(TAG, "toggleToOn ");
        switch (toggleableView.getId()) {
            case R.id.switch_all_day:
                setAllDayOpened(true);
                allDay = true;
                showStartDateText();
                showEndDateText();
                break;
            case R.id.switch_add_phone_calendar:
                requestCalendarPermission();
                break;
            default:
                break;
        }
    }
}
