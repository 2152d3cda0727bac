/*
 * Gson model of a chat file upload response whose "url" object maps string keys to URLs.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ChatFileUpload {
    @SerializedName("url")
    private Map<String, String> urlMap;

    /**
     * Returns the entry under key "1", or "" when the map is null or empty. A non-empty map
     * without key "1" returns null.
     */
    public String getFirsturl() {
        if (urlMap != null && urlMap.size() != 0) {
            return urlMap.get("1");
        } else {
            return "";
        }

    }

    public Map<String, String> getUrlMap() {
        return urlMap;
    }


    public void setUrlMap(Map<String, String> urlMap) {
        this.urlMap = urlMap;
    }
}
