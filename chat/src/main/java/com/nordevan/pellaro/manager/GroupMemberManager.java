/*
 * Gives the cache GroupMemberManager one shared instance reachable from the manager package.
 */
package com.nordevan.pellaro.manager;

public class GroupMemberManager extends com.nordevan.pellaro.cache.GroupMemberManager {

    private static final GroupMemberManager INSTANCE = new GroupMemberManager();

    public static GroupMemberManager getInstance() {
        return INSTANCE;
    }
}
