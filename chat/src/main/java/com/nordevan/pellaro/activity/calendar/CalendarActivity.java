/*
 * Shows a month calendar above a grouped, scrollable list of calendar events that
 * CalendarEventPresenter loads. onCreate builds the views, then creates the presenter and asks for
 * calendar permission, then binds listeners. Each request to the presenter carries a Bundle with a
 * "move_type" value, and the presenter hands that Bundle back as the success callback's extra. The
 * callback fills the list, scrolls it according to that move type, and marks every date that has
 * events on the calendar view. The selectedYear/Month/Day fields hold the last date picked, with a
 * 1-based month, and are shared by loading, scrolling and event creation.
 */
package com.nordevan.pellaro.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.calendar.GroupRecyclerAdapter;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.calendar.entity.EventGroup;
import com.nordevan.pellaro.event.calendar.CalendarSyncEvent;
import com.nordevan.pellaro.event.calendar.EBCalendarEvent;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.presenter.calendar.CalendarEventPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.calendar.ArrowUpDownView;
import com.nordevan.pellaro.view.calendargroup.GroupItemDecoration;
import com.nordevan.pellaro.view.calendargroup.GroupRecyclerView;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.MonthViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 日历
 */
public class CalendarActivity extends BaseActivity {

    /**
     * 当前选择的年
     */
    private int selectedYear;

    /**
     * 当前选择的月
     */
    private int selectedMonth;

    /**
     * 当前选择的日
     */
    private int selectedDay;

    /**
     * 日历对象
     */
    private CalendarView calendarView;

    /**
     * 日历布局
     */
    private CalendarLayout calendarLayout;

    /**
     * 日历群组列表
     */
    private GroupRecyclerView groupRecyclerView;

    /**
     * 日历列表适配器
     */
    private GroupRecyclerAdapter groupAdapter;

    /**
     * 空数据时的文案
     */
    private TextView emptyListView;

    /**
     * 当前的天的文案
     */
    private TextView currentDayText;

    /**
     * 展开缩小变化View
     */
    private ArrowUpDownView expandShrinkView;

    /**
     * 添加日历事件图标
     */
    private ImageView addEventView;

    /**
     * 下拉刷新容器
     */
    private PtrClassicFrameLayout ptrFrame;

    /**
     * 日历事件Presenter
     */
    private CalendarEventPresenter eventPresenter;

    /**
     * 初始化View
     */
    private void initViews() {
        setMidText(R.string.calendar);
        setRightTvBackground(R.drawable.ic_group_setting);
        // The layout must be set before any findViewById call, including the lookups inside
        // initRecyclerView and initPtrFrame, so those calls have to stay after this line.
        setContentView(R.layout.page_calendar);
        calendarView = findViewById(R.id.calendarView);
        calendarLayout = findViewById(R.id.calendarLayout);
        initRecyclerView();
        emptyListView = findViewById(R.id.tv_list_empty);
        currentDayText = findViewById(R.id.tv_current_day);
        expandShrinkView = findViewById(R.id.iv_expand_shrink);
        addEventView = findViewById(R.id.iv_add_calendar_event);
        initPtrFrame();
    }

    /**
     * 移动RecyclerView到指定位置
     *
     * @param position position
     * @param moveType 移动类型
     */
    private void moveRecyclerTo(int position, int moveType) {
        // A position of -1 is skipped, so callers can pass the adapter's lookup result straight in
        // without checking it first.
        if (position != -1) {
            // Move type 0, used by the first load after the permission check, jumps without
            // animation. Every other value, such as 1 from a date tap or 2 from a pull-down,
            // scrolls smoothly.
            if (moveType == 0) {
                groupRecyclerView.moveToPosition(position);
            } else {
                groupRecyclerView.smoothMoveToPosition(position);
            }
        }
    }

    /**
     * 更新日期文案
     *
     * @param selectTime 选择的时间
     */
    private void updateDateText(long selectTime) {
        String selectDateString = DateUtils.formatDate(selectTime);
        currentDayText.setText(selectDateString);
    }

    /**
     * Other screens open the calendar through this method and pass no extras.
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, CalendarActivity.class);
    }

    /**
     * 日历列表移动
     *
     * @param bundle 带extra信息
     */
    private void doRecyclerViewMove(Bundle bundle) {
        // The bundle is the extra that loadEventsForRange or loadBefore/AfterCalendarEvent gave
        // the presenter, returned in the success callback.
        if (bundle == null) {
            LogUtils.log(TAG, "doRecyclerViewMove bundle is null>error!");
            return;
        }
        int moveType = bundle.getInt("move_type");
        Serializable serializable = bundle.getSerializable("group_entity");
        // Only loadBefore/AfterCalendarEvent put a group_entity. For other move types eventGroup
        // stays null and is not read.
        EventGroup eventGroup = (serializable != null && serializable instanceof EventGroup) ? (EventGroup) serializable : null;
        // Types 0 and 1 re-center the list on the selected date. selectedMonth is 1-based, so 1 is
        // subtracted for java.util.Calendar. If no date has been picked yet, all three fields are
        // still 0.
        if (moveType == 0 || moveType == 1) {
            Calendar calendar = createCalendar(selectedYear, selectedMonth - 1, selectedDay);
            moveToCalendar(calendar, moveType);
        } else if (moveType == 2) {// 向下
            if (eventGroup == null) {
                LogUtils.log(TAG, "doRecyclerViewMove moveType=" + moveType + ", eventGroup is null>error!");
                return;
            }
            Calendar firstCalendar = eventGroup.getCalendar();
            if (firstCalendar == null) {
                LogUtils.log(TAG, "doRecyclerViewMove firstCalendar is null>error!");
                return;
            }
            if (groupAdapter != null) {
                int position = groupAdapter.getGroupPosition(firstCalendar, false);
                moveRecyclerTo((position > 0) ? (--position) : position, moveType);
            } else {
                LogUtils.log(TAG, "doRecyclerViewMove mGroupRecyclerAdapter is null>error!");
            }
        }
    }

    /**
     * 定义群组事件项点击
     *
     * @param eventPojo 事件对象
     */
    private void onGroupEventClicked(CalendarEventPojo eventPojo) {
        LogUtils.log(TAG, "clickGroupRecyclerViewItem");
        //点击列表，查看日历事件详情
        CalendarEventDetailActivity.start(this, eventPojo, 2);
        AnalyticsUtils.onEvent("cCaleEventInfo");
    }

    /**
     * 日历移动
     *
     * @param calendar calendar
     * @param moveType 移动类型
     */
    private void moveToCalendar(Calendar calendar, int moveType) {
        // A null adapter means no load has succeeded yet, so there is nothing to scroll.
        if (groupAdapter != null) {
            int position = groupAdapter.getGroupPosition(calendar, false);
            LogUtils.log(TAG, "moveToPosition position=" + position);
            moveRecyclerTo(position, moveType);
        }
    }

    /**
     * 加载日历事件
     *
     * @param firstCalendar  第一个日期
     * @param centerCalendar 中间日期
     * @param endCalendar    最后一个日期
     * @param moveType       移动类型
     */
    private void loadEventsForRange(final Calendar firstCalendar, Calendar centerCalendar, final Calendar endCalendar, final int moveType) {
        // The move type travels in this Bundle through the presenter and returns to
        // doRecyclerViewMove. firstCalendar and endCalendar may be null, as on the first load.
        final Bundle bundle = new Bundle();
        bundle.putInt("move_type", moveType);
        eventPresenter.loadCalendarEvents(firstCalendar, centerCalendar, endCalendar, bundle);
    }

    /**
     * 更新Scheme日期：为有事件的日期打上scheme标记
     */
    private void updateSchemeDates(final LinkedHashMap<EventGroup, List<CalendarEventPojo>> eventMap) {
        // The scheme list is built on Task.BACKGROUND_EXECUTOR, and continueWith applies it on
        // Task.UI_THREAD_EXECUTOR, because setSchemeDate works on the view.
        Task.call(new Callable<List<com.haibin.calendarview.Calendar>>() {

            @Override
            public List<com.haibin.calendarview.Calendar> call() {
                List<com.haibin.calendarview.Calendar> calendars = new ArrayList<>();
                // The empty-data branch of the success callback also arrives here. A null map
                // produces an empty list, which is still passed to setSchemeDate.
                if (eventMap == null) {
                    return calendars;
                }
                for (Map.Entry<EventGroup, List<CalendarEventPojo>> entry : eventMap.entrySet()) {
                    EventGroup eventGroup = entry.getKey();
                    if (eventGroup == null) {
                        continue;
                    }
                    Calendar calendar = eventGroup.getCalendar();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // java.util.Calendar months start at 0, but the calendar view's Calendar is
                    // filled with 1-based months here. For example, MONTH 2 becomes 3.
                    com.haibin.calendarview.Calendar saturdayCalendar = createSchemeCalendar(year, month + 1, day);
                    calendars.add(saturdayCalendar);
                }
                return calendars;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<com.haibin.calendarview.Calendar>, Void>() {
            @Override
            public Void then(Task<List<com.haibin.calendarview.Calendar>> task) {
                List<com.haibin.calendarview.Calendar> calendars = task.getResult();
                calendarView.setSchemeDate(calendars);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sets only year, month (1-based) and day. The view matches these fields against its own dates
     * to show a mark.
     */
    private com.haibin.calendarview.Calendar createSchemeCalendar(int year, int month, int day) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Group separators are drawn by GroupItemDecoration. The adapter is attached later, in
        // updateGroupList, after the first successful load.
        groupRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        groupRecyclerView.setLayoutManager(manager);
        groupRecyclerView.addGroupItemDecoration(new GroupItemDecoration());
    }

    /**
     * 更新群组列表
     *
     * @param eventMap 群组数据
     * @return 是否是新适配器
     */
    private boolean updateGroupList(LinkedHashMap<EventGroup, List<CalendarEventPojo>> eventMap) {
        // The adapter is created on the first successful load and then reused, so the click
        // listener is attached once. Later calls only replace the data.
        boolean newAdapter = false;
        if (groupAdapter == null) {
            newAdapter = true;
            groupAdapter = new GroupRecyclerAdapter(this);
            groupRecyclerView.setAdapter(groupAdapter);
            groupAdapter.setOnItemClickListener(new GroupRecyclerAdapter.OnGroupEventClickListener() {
                @Override
                public void onItemClick(CalendarEventPojo eventPojo) {
                    onGroupEventClicked(eventPojo);
                }
            });
        }
        groupAdapter.setData(eventMap);
        // The refresh is requested through GroupRecyclerView after setData, so positions taken
        // later in doRecyclerViewMove refer to the new data.
        groupRecyclerView.notifyDataSetChanged();
        return newAdapter;
    }

    /**
     * The month here is 0-based, unlike the selected* fields. getInstance keeps the current time
     * of day, so only the date fields are set.
     */
    private Calendar createCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * 初始化刷新控件
     */
    private void initPtrFrame() {
        ptrFrame = findViewById(R.id.ptr_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LogUtils.log(TAG, "onLoadMoreBegin");
                // Pull-down asks the presenter for events earlier than the first group currently
                // in the list.
                loadBeforeCalendarEvent();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The refresh is allowed only when groupRecyclerView itself can scroll no further
                // up. The recycler view is checked instead of the content argument.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, groupRecyclerView, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                LogUtils.log(TAG, "onLoadMoreBegin");
                // Pull-up asks for events later than the last group currently in the list.
                loadAfterCalendarEvent();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler.checkContentCanBePulledUp(frame, groupRecyclerView, footer);
            }
        });
    }

    /**
     * initPresenter must run before checkCalendarPermission, because both permission callbacks
     * call loadEventsForRange, which uses eventPresenter.
     */
    private void initData() {
        initArrow();
        initPresenter();
        checkCalendarPermission();
    }

    /**
     * 初始化箭头
     */
    private void initArrow() {
        expandShrinkView.setArrowDown();
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        // Both callbacks call refreshComplete, so the pull indicator closes whether the load
        // succeeds or fails.
        eventPresenter = new CalendarEventPresenter(new CalendarEventPresenter.Callback() {
            @Override
            public void onGetGroupCalendarEventListFailed() {
                LogUtils.log(TAG, "onGetGroupCalendarEventListFailed");
                ptrFrame.refreshComplete();
            }

            @Override
            public void onGetGroupCalendarEventListSuccess(LinkedHashMap<EventGroup, List<CalendarEventPojo>> eventMap, Bundle extra) {
                LogUtils.log(TAG, "onGetGroupCalendarEventListSuccess");
                ptrFrame.refreshComplete();
                // With data, the list is filled before doRecyclerViewMove so that positions refer
                // to the new groups. With no data, only the empty text is shown and the list is
                // not moved.
                if (eventMap != null && eventMap.size() > 0) {
                    emptyListView.setVisibility(View.GONE);
                    groupRecyclerView.setVisibility(View.VISIBLE);
                    updateGroupList(eventMap);
                    doRecyclerViewMove(extra);
                } else {
                    // 显示空数据View
                    emptyListView.setVisibility(View.VISIBLE);
                    groupRecyclerView.setVisibility(View.GONE);
                }
                // Scheme marks are updated in both branches, so an empty result also reaches
                // setSchemeDate.
                updateSchemeDates(eventMap);
            }
        });
    }

    /**
     * 检查日历权限
     */
    private void checkCalendarPermission() {
        // Granting and rejecting the permission lead to the same load and the same local refresh.
        // Only the log line differs.
        PermissionUtils.requestCalendarPermission(this, new PermissionUtils.PermissionCallback() {

            @Override
            public void gotPermissions() {
                LogUtils.log(TAG, "checkCalendarPermission gotPermissions");
                Calendar centerCalendar = Calendar.getInstance();
                // A null first and end date with today as the center and move type 0: the
                // presenter receives only the center date, and the list later jumps to the
                // selected date without animation.
                loadEventsForRange(null, centerCalendar, null, 0);
                refreshCalendarData();
            }

            @Override
            public void rejectPermissions(List<String> rejectPermissions) {
                LogUtils.log(TAG, "checkCalendarPermission rejectPermissions");
                Calendar centerCalendar = Calendar.getInstance();
                loadEventsForRange(null, centerCalendar, null, 0);
                refreshCalendarData();
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }

        });
    }

    /**
     * 刷新本地日历数据
     */
    private void refreshCalendarData() {
        CalendarHelper.refreshLocalCalendar();
    }

    private void bindListeners() {
        // The arrow only toggles the layout. The arrow's direction is updated by the expand
        // listener below.
        expandShrinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarLayout.isExpand()) {
                    calendarLayout.shrink();
                } else {
                    calendarLayout.expand();
                }
            }
        });
        // Keeps the arrow in step with the layout's state, including changes the layout makes
        // itself, not only taps on the arrow.
        calendarLayout.setOnExpandListener(new CalendarLayout.OnExpandListener() {
            @Override
            public void onExpand(boolean isExpand) {
                if (isExpand) {
                    expandShrinkView.setArrowUp();
                } else {
                    expandShrinkView.setArrowDown();
                }
            }
        });
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // This is read before the fields are overwritten. The first selection after
                // creation only sets the fields and the date text and does not load. Every later
                // selection reloads and scrolls.
                boolean unselected = isDateUnselected();
                // 更新时间
                selectedYear = calendar.getYear();
                selectedMonth = calendar.getMonth();
                selectedDay = calendar.getDay();
                LogUtils.log(TAG, "onDateSelected year=" + selectedYear + ",month=" + selectedMonth + ",day=" + selectedDay);
                // selectDate expects a 0-based month, so 1 is subtracted from the view's month.
                selectDate(selectedYear, selectedMonth - 1, selectedDay);
                if (!unselected) {
                    Calendar firstCalendar = null, endCalendar = null;
                    MonthViewPager monthViewPager = calendarView.getMonthPager();
                    if (monthViewPager != null) {
                        MonthView monthView = monthViewPager.getCurrentShowMonthView();
                        if (monthView != null) {
                            List<com.haibin.calendarview.Calendar> calendarList = monthView.getItems();
                            // The first and last items of the month page now shown bound the load
                            // range. If the page, its view or its items are missing, or there are
                            // two or fewer items, both bounds stay null and the load goes ahead
                            // with only the center date.
                            if (ListUtils.isNotEmpty(calendarList) && calendarList.size() > 2) {
                                com.haibin.calendarview.Calendar firstInnerCalendar = calendarList.get(0);
                                firstCalendar = createCalendar(firstInnerCalendar.getYear(), firstInnerCalendar.getMonth() - 1, firstInnerCalendar.getDay());
                                com.haibin.calendarview.Calendar endInnerCalendar = calendarList.get(calendarList.size() - 1);
                                endCalendar = createCalendar(endInnerCalendar.getYear(), endInnerCalendar.getMonth() - 1, endInnerCalendar.getDay());
                            } else {
                                LogUtils.log(TAG, "onDateSelected calendarList is null>error!");
                            }
                        } else {
                            LogUtils.log(TAG, "onDateSelected monthView is null>error!");
                        }
                    } else {
                        LogUtils.log(TAG, "onDateSelected monthViewPager is null>error!");
                    }
                    // The list moves at once using the current adapter data. When the load returns
                    // with move type 1, doRecyclerViewMove centers it again on the new data.
                    Calendar centerCalendar = createCalendar(selectedYear, selectedMonth - 1, selectedDay);
                    loadEventsForRange(firstCalendar, centerCalendar, endCalendar, 1);
                    moveToCalendar(centerCalendar, 1);
                }
            }
        });
        currentDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCurrentDayClick();
            }
        });
        addEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddEventClick();
            }
        });
    }

    /**
     * 日期是否未选择
     *
     * @return 是：未选择
     */
    private boolean isDateUnselected() {
        // All three fields start at 0 and are set only in onDateSelected, so any zero field means
        // no date has been picked yet.
        return selectedYear == 0 || selectedMonth == 0 || selectedDay == 0;
    }

    /**
     * 加载之前日历
     */
    private void loadBeforeCalendarEvent() {
        LogUtils.log(TAG, "loadBeforeCalendarEvent");
        // Move type 2 pairs with the current first group. If the adapter does not exist yet, no
        // group_entity is added, and doRecyclerViewMove logs and returns.
        final Bundle bundle = new Bundle();
        bundle.putInt("move_type", 2);
        if (groupAdapter != null) {
            EventGroup eventGroup = groupAdapter.getFirstGroup();
            bundle.putSerializable("group_entity", eventGroup);
        }
        eventPresenter.loadBeforeEvents(32, bundle);
    }

    /**
     * 加载之后日历
     */
    private void loadAfterCalendarEvent() {
        LogUtils.log(TAG, "loadAfterCalendarEvent");
        final Bundle bundle = new Bundle();
        // Move type 3 pairs with the current last group. doRecyclerViewMove has no branch for it,
        // so the list does not move after this load.
        bundle.putInt("move_type", 3);
        if (groupAdapter != null) {
            EventGroup eventGroup = groupAdapter.getLastGroup();
            bundle.putSerializable("group_entity", eventGroup);
        }
        eventPresenter.loadAfterEvents(32, bundle);
    }

    /**
     * 点击当前天
     */
    private void onCurrentDayClick() {
        LogUtils.log(TAG, "clickCurrentDayTextView");
        // Scrolls the calendar view back to the current date. Any change to the selected fields
        // goes through the date-selected listener.
        calendarView.scrollToCurrent();
    }

    /**
     * 点击添加日历事件
     */
    private void onAddEventClick() {
        LogUtils.log(TAG, "clickAddCalendarEventImageView");
        // The month is converted to 0-based. If no date has been picked yet, the fields are 0 and
        // 0, -1, 0 is passed.
        CreateCalendarEventActivity.startFromDate(this, selectedYear, selectedMonth - 1, selectedDay);
        AnalyticsUtils.onEvent("cAddCalender");
    }

    /**
     * 设置选择日期
     *
     * @param year  year
     * @param month month
     * @param day   day
     */
    public void selectDate(int year, int month, int day) {
        // The time of day comes from getInstance, and only the date part appears in the formatted
        // text.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        long selectTime = calendar.getTimeInMillis();
        updateDateText(selectTime);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        // rightLayout is the title bar's right area, whose icon was set in initViews.
        if (id == R.id.rightLayout) {//开始跳转日历设置
            CalendarSettingActivity.start(this);
            AnalyticsUtils.onEvent("cCaleSettings");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before initData, whose presenter and permission
        // callbacks use ptrFrame and the list, and listeners are bound last, on views that already
        // exist.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 收到日历事件后交给presenter处理
     *
     * @param eventModel eventModel
     */
    public void onEventMainThread(EBCalendarEvent eventModel) {
        // Passes the event's type and data to the presenter. Any reload it starts returns through
        // the Callback set in initPresenter.
        LogUtils.log(TAG, "onEventMainThread EBCalendarEvent");
        eventPresenter.handleCalendarEvent(eventModel.getEventType(), eventModel.getEventData());
    }

    /**
     * 监听重新查询群组日历事件列表的请求
     */
    public void onEventMainThread(CalendarSyncEvent eventModel) {
        LogUtils.log(TAG, "onEventMainThread EBReQueryGroupCalendarEventList");
        // Passes the sync event's query parameter to the presenter. The results come back through
        // the same success or failure callback as other loads.
        eventPresenter.reQueryGroupCalendarEventList(eventModel.getQueryParam());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks calendarLayout to measure and lay itself out again each time the screen resumes.
        calendarLayout.requestLayout();
    }
}
