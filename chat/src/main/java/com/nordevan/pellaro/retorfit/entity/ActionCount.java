/*
 * Gson model for one user-behaviour statistics entry: an action name plus a free-form map that
 * Gson reads and writes under the JSON key "params".
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * description ：用戶行為統計实体
 */

public class ActionCount {
    // 统计项目
    private String action;
    @SerializedName("params")
    private Map<String, Object> map;

    public String getAction() {
        return action;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
