/*
 * Adds two int values, matchFieldKey and matchType, to whatever Range holds; both are 0 until set.
 */
package com.nordevan.pellaro.database.fts.entity;

/**
 * 扩展对象  包含了匹配类型和匹配方式
 */
public class ExpandRange extends Range {

    private int matchFieldKey;
    /**
     * 匹配方式
     */
    private int matchType;

    public int getMatchFieldKey() {
        return matchFieldKey;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchFieldKey(int matchFieldKey) {
        this.matchFieldKey = matchFieldKey;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }
}
