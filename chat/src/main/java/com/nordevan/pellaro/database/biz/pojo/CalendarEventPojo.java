/*
 * Holds one calendar event as read from JSON (Gson fills the fields marked with @SerializedName),
 * plus locally computed fields used only for display. Three static helpers answer sync questions.
 * Each returns false for a null event or one flagged as a system event, and otherwise tests its
 * own field: a non-empty systemId, syncService == 1, or syncPhone == 1.
 * buildCalendarEventListStartEndTime turns the second-based times into a stored list label, and
 * the nested comparator orders events by showStartTime with all-day events last. The label is
 * stored, not computed on read, so it must be rebuilt after times or allDay change.
 */
package com.nordevan.pellaro.database.biz.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 日历实体数据类
 */
public class CalendarEventPojo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds while field changes stay
     * compatible; change it only when old serialized data must be rejected.
     */
    private static final long serialVersionUID = 8680867564512937233L;
    /**
     * Log tag for the error messages written when a helper receives null or a system event.
     */
    private static final String TAG = "CalendarEventPojo";
    /*********************** 数据库字段 ******************************/

    /*
        日历事件的ID
     */
    @SerializedName("event_identifier")
    private long eventId;

    /*
        日历关联的系统ID
     */
    private String systemId;

    /*
        日历的标题
     */
    @SerializedName("title")
    private String title;

    /*
        会议的地点
     */
    @SerializedName("location")
    private String location;

    /*
        开始时间（秒）
     */
    @SerializedName("start_time")
    private long startTimeSecond;

    /*
        结束时间（秒）
     */
    @SerializedName("end_time")
    private long endTimeSecond;

    /*
        如果不是全天事件，则为0，否则为1
     */
    @SerializedName("all_day")
    private int allDay;

    /*
        是否同步到手机 0、不同步 1、同步
     */
    @SerializedName("sync_phone")
    private int syncPhone;

    /*
        重复类型
     */
    @SerializedName("repeats")
    private int repeats;

    /*
        参数列表
     */
    @SerializedName("notes")
    private String notes;

    /*
        提前多少时间提醒
     */
    @SerializedName("alarm_str")
    private String alarmStr;

    /*
        是否从系统服务器同步 0、不同步 1、同步
     */
    private int syncService;

    /*
        0 正常（未删除）1 用户标记删除
     */
    private int isDeleted;

    /*
        category_time 天数无效列表
     */
    @SerializedName("invalid_days")
    private String invalidDays;

    /*
        category_time 过期时间
     */
    @SerializedName("deadline")
    private long deadline;

    /*
        category_time 日程拥有者
     */
    private String owner;

    /*
        category_time 时长
     */
    private String duration;

    /*
        category_time 重复会议的json字符串
     */
    private String rrule;

    /*********************** 手动添加字段 ******************************/

    /*
        判断是否是系统日历事件，默认false
     */
    private boolean isSystemEvent;

    /*
        日历事件列表开始和结束的时间
     */
    private String calendarEventListStartEndTime;

    /*
        显示的开始时间(秒)
     */
    private long showStartTime;

    /*
        显示的结束时间(秒)
     */
    private long showEndTime;

    /*
        下一次开始的时间（秒）category_time
     */
    private long startTimeNext;

    /**
     * Leaves every number at 0, every string null and isSystemEvent false, so the display label is
     * null until it is built.
     */
    public CalendarEventPojo() {
    }

    /**
     * Takes the eighteen persisted fields in declaration order. The manually added fields keep
     * their defaults: showStartTime and showEndTime are 0, which
     * buildCalendarEventListStartEndTime treats as "use startTimeSecond/endTimeSecond".
     */
    public CalendarEventPojo(long eventId, String systemId, String title, String location, long startTimeSecond,
            long endTimeSecond, int allDay, int syncPhone, int repeats, String notes, String alarmStr, int syncService,
            int isDeleted, String invalidDays, long deadline, String owner, String duration, String rrule) {
        this.eventId = eventId;
        this.systemId = systemId;
        this.title = title;
        this.location = location;
        // Start and end are in seconds; the label builder multiplies by 1000 before formatting.
        this.startTimeSecond = startTimeSecond;
        this.endTimeSecond = endTimeSecond;
        this.allDay = allDay;
        this.syncPhone = syncPhone;
        this.repeats = repeats;
        this.notes = notes;
        this.alarmStr = alarmStr;
        this.syncService = syncService;
        this.isDeleted = isDeleted;
        this.invalidDays = invalidDays;
        this.deadline = deadline;
        this.owner = owner;
        this.duration = duration;
        this.rrule = rrule;
    }

    /*********************** 数据库字段操作方法 ******************************/

    public static boolean hasSyncPhoneCalendar(CalendarEventPojo calendarEventPojo) {
        // True only for a non-null, non-system event whose systemId is non-empty. It reads the
        // stored id, not the syncPhone request flag.
        boolean hasSyncPhone = false;
        if (calendarEventPojo == null) {
            LogUtils.log(TAG, "hasSyncPhoneCalendar calendarEventPojo is null>error!");
            return hasSyncPhone;
        }

        // The system-event test runs before the systemId test, so a system event returns false
        // even when systemId is set. The check reads the isSystemEvent flag, not eventId.
        boolean isSystemCalendar = isSystemCalendarEvent(calendarEventPojo);
        if (isSystemCalendar) { // 如果是系统日历事件，eventId = 0
            LogUtils.log(TAG, "calendarEventPojo.getEventId() == 0");
            return hasSyncPhone;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either leaves the result false.
        if (!TextUtils.isEmpty(calendarEventPojo.getSystemId())) {
            hasSyncPhone = true;
        }

        return hasSyncPhone;
    }


    public static boolean hasSyncService(CalendarEventPojo calendarEventPojo) {
        // Same null and system-event guards as above, then true only when syncService is exactly
        // 1; 0 or any other value gives false.
        boolean hasSyncService = false;
        if (calendarEventPojo == null) {
            LogUtils.log(TAG, "hasSyncService calendarEventPojo is null>error!");
            return hasSyncService;
        }

        boolean isSystemCalendar = isSystemCalendarEvent(calendarEventPojo);
        if (isSystemCalendar) { // 如果是系统日历事件，eventId = 0
            LogUtils.log(TAG, "calendarEventPojo.getEventId() == 0");
            return hasSyncService;
        }

        if (calendarEventPojo.getSyncService() == 1) {
            hasSyncService = true;
        }

        return hasSyncService;
    }

    /**
     * 标记是否需要同步到手机设备
     *
     * @param calendarEventPojo 事件
     * @return 结果
     */
    public static boolean isNeekSyncPhoneCalendar(CalendarEventPojo calendarEventPojo) {
        // Differs from hasSyncPhoneCalendar: this reads the syncPhone flag (1 = should sync), so
        // an event can need syncing before it has any systemId.
        boolean isNeekSyncPhoneCalendar = false;
        if (calendarEventPojo == null) {
            LogUtils.log(TAG, "isNeekSyncPhoneCalendar calendarEventPojo is null>error!");
            return isNeekSyncPhoneCalendar;
        }

        boolean isSystemCalendar = isSystemCalendarEvent(calendarEventPojo);
        if (isSystemCalendar) { // 如果是系统日历事件，eventId = 0
            LogUtils.log(TAG, "calendarEventPojo.getEventId() == 0");
            return isNeekSyncPhoneCalendar;
        }

        // 如果需要同步到手机，则返回true
        if (calendarEventPojo.getSyncPhone() == 1) {
            isNeekSyncPhoneCalendar = true;
        }

        return isNeekSyncPhoneCalendar;
    }

    /**
     * 是否是系统日历
     */
    public static boolean isSystemCalendarEvent(CalendarEventPojo calendarEventPojo) {
        // Logs and returns false on null, so callers that skip their own null check still get "not
        // a system event".
        if (calendarEventPojo == null) {
            LogUtils.log(TAG, "isSystemCalendar calendarEventPojo is null>error!");
            return false;
        }
        // The flag defaults to false and changes only through setSystemEvent; all three sync
        // helpers depend on it.
        return calendarEventPojo.isSystemEvent();
    }

    /*********************** 手动添加字段 操作方法 ******************************/

    /**
     * 创建日历开始和结束的时间
     */
    public void buildCalendarEventListStartEndTime() {
        // The result is stored in calendarEventListStartEndTime, which has no setter, so this
        // method is the only way to fill it.
        String calendarEventListStartEndTime;
        // Only allDay exactly 1 uses the localized all-day string; 0 or any other value goes to
        // time formatting.
        if (allDay == 1) {
            // The label text comes from the application context, so this needs the application to
            // be initialized.
            Context context = VanishApplication.getAppContext();
            calendarEventListStartEndTime = context.getString(R.string.calendar_all_day);
        } else {
            // A showStartTime of 0 or below falls back to startTimeSecond. For example,
            // showStartTime 0 and startTimeSecond 3600 formats 3600000 ms.
            long startTime = showStartTime;
            if (startTime <= 0) {
                startTime = startTimeSecond;
            }

            // Seconds are converted to milliseconds before formatting.
            String start = DateUtils.formatTime(startTime * 1000);
            long endTime = showEndTime;
            if (endTime <= 0) {
                endTime = endTimeSecond;
            }
            StringBuffer sb = new StringBuffer();
            // An empty formatted start is left out, but the separator may still follow, giving a
            // label like " - end".
            if (!TextUtils.isEmpty(start)) {
                sb.append(start);
            }

            // An end of 0 after the fallback means no end part at all; the label is just the start
            // time.
            if (endTime != 0) {
                String end = DateUtils.formatTime(endTime * 1000);
                sb.append(" - ");
                // If the end formats to empty, the label still ends with " - ".
                if (!TextUtils.isEmpty(end)) {
                    sb.append(end);
                }
            }
            calendarEventListStartEndTime = sb.toString();
        }

        this.calendarEventListStartEndTime = calendarEventListStartEndTime;
    }

    /**
     * 重置额外的参数
     */
    public void reBuildExtraParams() {
        // Currently rebuilds only the list label; call it after changing allDay, the second-based
        // times or the show times.
        this.buildCalendarEventListStartEndTime();
    }

    /**
     * 排序比较器：非全天事件按显示开始时间排在前，全天事件排在后
     */
    public static class CalendarEventPojoComparator implements Comparator<CalendarEventPojo> {

        /**
         * Orders events as follows. Both not all-day: ascending showStartTime. First all-day and
         * second not: 1. Both all-day: 0. Every other combination: -1. It sorts by showStartTime,
         * not startTimeSecond, so an unset show time of 0 sorts earliest.
         */
        @Override
        public int compare(CalendarEventPojo o1, CalendarEventPojo o2) {
            long startTime1 = o1.getShowStartTime();
            long startTime2 = o2.getShowStartTime();
            int allDay1 = o1.getAllDay();
            int allDay2 = o2.getAllDay();

            if (allDay1 == 0 && allDay2 == 0) {
                // Compares explicitly instead of subtracting, because narrowing a long difference
                // to int could flip its sign. For example, 100 vs 200 gives -1.
                return startTime1 < startTime2 ? -1 : (startTime1 > startTime2 ? 1 : 0);
            } else if (allDay1 == 1 && allDay2 == 0) {
                // An all-day event sorts after a timed one; the reverse pair falls through to -1
                // below.
                return 1;
            } else if (allDay1 == 1 && allDay2 == 1) {
                return 0;
            }
            return -1;
        }
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getStartTimeSecond() {
        return startTimeSecond;
    }

    public void setStartTimeSecond(long startTimeSecond) {
        this.startTimeSecond = startTimeSecond;
    }

    public long getEndTimeSecond() {
        return endTimeSecond;
    }

    public void setEndTimeSecond(long endTimeSecond) {
        this.endTimeSecond = endTimeSecond;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getSyncPhone() {
        return syncPhone;
    }

    public void setSyncPhone(int syncPhone) {
        this.syncPhone = syncPhone;
    }

    public int getRepeats() {
        return repeats;
    }

    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAlarmStr() {
        return alarmStr;
    }

    public void setAlarmStr(String alarmStr) {
        this.alarmStr = alarmStr;
    }

    /**
     * Read by isSystemCalendarEvent, so setting it makes all three sync helpers return false.
     */
    public boolean isSystemEvent() {
        return isSystemEvent;
    }

    public void setSystemEvent(boolean systemEvent) {
        isSystemEvent = systemEvent;
    }

    /**
     * Null until buildCalendarEventListStartEndTime or reBuildExtraParams has run.
     */
    public String getCalendarEventListStartEndTime() {
        return calendarEventListStartEndTime;
    }

    public int getSyncService() {
        return syncService;
    }

    public void setSyncService(int syncService) {
        this.syncService = syncService;
    }

    public long getShowStartTime() {
        return showStartTime;
    }

    /**
     * Affects sort order right away, but affects the label only after it is rebuilt.
     */
    public void setShowStartTime(long showStartTime) {
        this.showStartTime = showStartTime;
    }

    public long getShowEndTime() {
        return showEndTime;
    }

    /**
     * A value of 0 or below makes the label use endTimeSecond instead.
     */
    public void setShowEndTime(long showEndTime) {
        this.showEndTime = showEndTime;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getInvalidDays() {
        return invalidDays;
    }

    public void setInvalidDays(String invalidDays) {
        this.invalidDays = invalidDays;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getStartTimeNext() {
        return startTimeNext;
    }

    public void setStartTimeNext(long startTimeNext) {
        this.startTimeNext = startTimeNext;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }
}
