/*
 * Describes one email fetch interval option: an int type, a long interval value and a description
 * text, plus a selection flag. The constructor sets the first three. isSelected starts false and
 * only setSelected changes it.
 */
package com.nordevan.pellaro.model;

/**
 * Description: 邮箱拉取频率Bean
 */
public class EmailFetchInterval {
    private int fetchTimeIntervalType;
    private long fetchTimeIntervalValue;
    private String fetchTimeIntervalDescrption;
    private boolean isSelected;

    /**
     * The three values are stored as given; nothing checks that the description, type and value
     * agree.
     */
    public EmailFetchInterval(int fetchTimeIntervalType, long fetchTimeIntervalValue,
                              String fetchTimeIntervalDescrption) {
        this.fetchTimeIntervalType = fetchTimeIntervalType;
        this.fetchTimeIntervalValue = fetchTimeIntervalValue;
        this.fetchTimeIntervalDescrption = fetchTimeIntervalDescrption;
    }

    public String getFetchTimeIntervalDescrption() {
        return fetchTimeIntervalDescrption;
    }

    public int getFetchTimeIntervalType() {
        return fetchTimeIntervalType;
    }

    public long getFetchTimeIntervalValue() {
        return fetchTimeIntervalValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFetchTimeIntervalDescrption(String fetchTimeIntervalDescrption) {
        this.fetchTimeIntervalDescrption = fetchTimeIntervalDescrption;
    }

    public void setFetchTimeIntervalType(int fetchTimeIntervalType) {
        this.fetchTimeIntervalType = fetchTimeIntervalType;
    }

    public void setFetchTimeIntervalValue(long fetchTimeIntervalValue) {
        this.fetchTimeIntervalValue = fetchTimeIntervalValue;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
