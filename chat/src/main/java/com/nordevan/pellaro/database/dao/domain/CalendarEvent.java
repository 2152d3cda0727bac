/*
 * Maps one row of the tb_cale_event calendar table, keyed by event_identifier. Times are long UTC
 * seconds, and repetition, deletion, all-day and sync state are int codes described on each field,
 * so callers compare numbers rather than enums. Reminders and invalid days are stored as strings
 * that callers parse. The class has only plain getters and setters, and no field is derived from
 * another.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "tb_cale_event")
public class CalendarEvent {


    /**
     * Primary key column, so each event id names one row.
     */
    @PrimaryKey(columnName = "event_identifier")
    private long eventId;
    @Column(columnName = "title")
    private String title;
    /**
     * Holds seconds, not milliseconds, so a Java millisecond time must be divided by 1000 before
     * calling setStartTimeSecond. For example, 90,000 ms becomes 90.
     */
    @Column(columnName = "start_time")
    private long startTimeSecond;//开始时间-utc时间（单位：秒级）
    @Column(columnName = "end_time")
    private long endTimeSecond;//结束时间-utc时间(单位：秒级)
    @Column(columnName = "repeats")
    private int repeats;//重复规则: 0-不重复，1-每周，2-工作日，3-每月，4-每年
    @Column(columnName = "location")
    private String location;//地点
    /**
     * One string holds every reminder. Two reminders are two time|action pairs joined by a comma,
     * which callers split apart.
     */
    @Column(columnName = "alarm_str")
    private String alarmStr;//提醒,格式：time|action,time|action
    /**
     * Marks deletion with a flag instead of removing the row, so setting 1 leaves the row in the
     * table.
     */
    @Column(columnName = "is_deleted")
    private int isDeleted;//0-未删除，1-已删除
    @Column(columnName = "sync_phone")
    private int syncPhone;//同步到手机日历
    @Column(columnName = "sync_service")
    private int syncService;//上传到服务器记录
    @Column(columnName = "system_identify")
    private String systemId;//手机本地日历id
    @Column(columnName = "notes")
    private String notes;
    @Column(columnName = "deadline")
    private long deadline;
    @Column(columnName = "invalid_days")
    private String invalidDays; //失效时间数组
    /**
     * Stored apart from startTimeSecond, so updating the next occurrence leaves the first start
     * time unchanged.
     */
    @Column(columnName = "start_time_next")
    private long startTimeNext;//下次开始时间
    /**
     * An int code rather than a boolean, where 1 means all day and 0 means not all day.
     */
    @Column(columnName = "all_day")
    private int allDay;//0为非全天，1为全天

    public String getAlarmStr() {
        return alarmStr;
    }

    public int getAllDay() {
        return allDay;
    }

    public long getDeadline() {
        return deadline;
    }

    public long getEndTimeSecond() {
        return endTimeSecond;
    }

    public long getEventId() {
        return eventId;
    }

    public String getInvalidDays() {
        return invalidDays;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getLocation() {
        return location;
    }

    public String getNotes() {
        return notes;
    }

    public int getRepeats() {
        return repeats;
    }

    public long getStartTimeNext() {
        return startTimeNext;
    }

    public long getStartTimeSecond() {
        return startTimeSecond;
    }

    public int getSyncPhone() {
        return syncPhone;
    }

    public int getSyncService() {
        return syncService;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getTitle() {
        return title;
    }

    public void setAlarmStr(String alarmStr) {
        this.alarmStr = alarmStr;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setEndTimeSecond(long endTimeSecond) {
        this.endTimeSecond = endTimeSecond;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setInvalidDays(String invalidDays) {
        this.invalidDays = invalidDays;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    public void setStartTimeNext(long startTimeNext) {
        this.startTimeNext = startTimeNext;
    }

    public void setStartTimeSecond(long startTimeSecond) {
        this.startTimeSecond = startTimeSecond;
    }

    public void setSyncPhone(int syncPhone) {
        this.syncPhone = syncPhone;
    }

    public void setSyncService(int syncService) {
        this.syncService = syncService;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
