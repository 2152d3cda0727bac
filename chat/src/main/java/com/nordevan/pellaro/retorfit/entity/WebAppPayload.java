/*
 * Holds an app list grouped into AppBlock entries, along with a sync timestamp. The static
 * findWebAppByAppId walks each block's apps in order and returns the first one whose id equals the
 * given id. It returns null when nothing matches.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.text.TextUtils;

import com.nordevan.pellaro.utils.ListUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 应用列表消息
 */

public class WebAppPayload implements Serializable {

    private static final long serialVersionUID = 137810915904161954L;

    /**
     * The list is stored and returned as the same reference and may be null until it is set.
     */
    private List<AppBlock> mAppList;

    /**
     * 同步时间戳
     */
    private long timestamp;

    public List<AppBlock> getAppList() {
        return mAppList;
    }

    public void setAppList(List<AppBlock> appList) {
        mAppList = appList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 通过appId查询app
     */

    public static App findWebAppByAppId(String appId, List<AppBlock> data) {
        // An empty appId or an empty block list returns null straight away, without looping.
        if (!TextUtils.isEmpty(appId) && ListUtils.isNotEmpty(data)) {
            for (AppBlock blockGroup : data) {
                List<App> webAppList = blockGroup.getData();
                // Blocks whose app list is empty are skipped.
                if (!ListUtils.isNotEmpty(webAppList)) {
                    continue;
                }
                for (App webApp : webAppList) {
                    // Null entries are skipped. Calling equals on appId means an app with a null
                    // id never matches. The first match in block order wins, so a duplicate id
                    // later in the list is never returned.
                    if (webApp != null && appId.equals(webApp.getId())) {
                        return webApp;
                    }
                }
            }
        }
        return null;
    }
}
