/*
 * Serializable holder of one date entry for conference lists: a display string, the matching
 * timestamp and a flag for whether that date falls on or before the current day, all filled by
 * callers through the setters.
 */
package com.weldefen.data.database.biz.pojo;

import java.io.Serializable;

/**
 * 描述: 会议分组实体
 */
public class ConferenceGroup implements Serializable {

    /**
     * Keep this value unchanged so previously serialized instances still deserialize.
     */
    private static final long serialVersionUID = 2910566558364245147L;
    /**
     * 格式化后的日期
     */
    private String dateFormatStr;
    /**
     * 是否小于等于当天
     */
    private boolean isLessThanOrEqualsToday;
    /**
     * 时间戳
     */
    private long dateTimestamp;

    public String getDateFormatStr() {
        return dateFormatStr;
    }

    public void setDateFormatStr(String dateFormatStr) {
        this.dateFormatStr = dateFormatStr;
    }

    public long getDateTimestamp() {
        return dateTimestamp;
    }

    public void setDateTimestamp(long dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public boolean isLessThanOrEqualsToday() {
        return isLessThanOrEqualsToday;
    }

    public void setLessThanOrEqualsToday(boolean lessThanOrEqualsToday) {
        isLessThanOrEqualsToday = lessThanOrEqualsToday;
    }
}
