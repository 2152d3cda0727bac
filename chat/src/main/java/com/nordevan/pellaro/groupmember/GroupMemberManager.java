package com.nordevan.pellaro.groupmember;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.dao.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各群成员的加载器，以及建群时的人数上限和已选的人.
 */
public class GroupMemberManager {

    /** 普通群的人数上限. */
    public static final int MEMBER_LIMIT_GROUP = 500;
    /** 会议群（群类型 2）的人数上限. */
    public static final int MEMBER_LIMIT_CONFERENCE = 9;

    private static GroupMemberManager sInstance;
    private final Map<String, GroupMemberLoader> loaders = new HashMap<>();

    public static synchronized GroupMemberManager getInstance() {
        if (sInstance == null) {
            sInstance = new GroupMemberManager();
        }
        return sInstance;
    }

    public synchronized GroupMemberLoader getLoader(String groupId) {
        String key = groupId == null ? "" : groupId;
        GroupMemberLoader loader = loaders.get(key);
        if (loader == null) {
            loader = new GroupMemberLoader(key);
            loaders.put(key, loader);
        }
        return loader;
    }

    public int getMemberLimit(String groupType) {
        return "2".equals(groupType) ? MEMBER_LIMIT_CONFERENCE : MEMBER_LIMIT_GROUP;
    }

    /**
     * 已选的人（选人页面的共享状态），去掉 exclude 中的 code，最多 getMemberLimit 个.
     */
    public List<Object> getUserList(String groupType, List<String> exclude) {
        List<Object> result = new ArrayList<>();
        int limit = getMemberLimit(groupType);
        for (User user : GroupSelectState.getSelectedItems()) {
            if (user == null || (exclude != null && exclude.contains(user.getCode()))) {
                continue;
            }
            result.add(user);
            if (result.size() >= limit) {
                break;
            }
        }
        return result;
    }
}
