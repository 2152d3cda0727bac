package com.nordevan.pellaro.manager;

/**
 * The group member state of {@link com.nordevan.pellaro.cache.GroupMemberManager}, under the manager package.
 */
public class GroupMemberManager extends com.nordevan.pellaro.cache.GroupMemberManager {

    private static final GroupMemberManager INSTANCE = new GroupMemberManager();

    public static GroupMemberManager getInstance() {
        return INSTANCE;
    }
}
