package com.nordevan.pellaro.cache.model;

import com.nordevan.pellaro.retorfit.entity.GroupList;

/**
 * The last group list loaded from the server, for pickers that open again.
 */
public class GroupListCache {

    private static volatile GroupList groupList;

    public static GroupList getGroupList() {
        return groupList;
    }

}
