/*
 * Serializable holder for one date heading: a preformatted date string, its timestamp and a flag
 * for whether that date is today or earlier. Nothing here computes or cross-checks these values,
 * so callers must fill all three consistently.
 */
package com.telnevio.weldefen.main.data.database.biz.pojo;

import java.io.Serializable;

public class ConferenceGroup implements Serializable {

    private static final long serialVersionUID = 2910566558364245147L;

    private String dateFormatStr;

    private long dateTimestamp;

    /**
     * Defaults to false until setLessThanOrEqualsToday runs.
     */
    private boolean isLessThanOrEqualsToday;

    public String getDateFormatStr() {
        return dateFormatStr;
    }

    public long getDateTimestamp() {
        return dateTimestamp;
    }

    public boolean isLessThanOrEqualsToday() {
        return isLessThanOrEqualsToday;
    }

    public void setDateFormatStr(String dateFormatStr) {
        this.dateFormatStr = dateFormatStr;
    }

    public void setDateTimestamp(long dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public void setLessThanOrEqualsToday(boolean isLessThanOrEqualsToday) {
        this.isLessThanOrEqualsToday = isLessThanOrEqualsToday;
    }
}
