package com.nordevan.pellaro.data;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.retorfit.entity.GroupMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在编辑（建群 / 加成员）的群的成员，读自本地群成员表.
 */
public class GroupMemberManager {

    private static GroupMemberManager sInstance;

    /** 当前正在编辑的群，空串表示新建的群. */
    private String groupId = "";
    private final Map<String, GroupMembers> groups = new LinkedHashMap<>();

    public static synchronized GroupMemberManager getInstance() {
        if (sInstance == null) {
            sInstance = new GroupMemberManager();
        }
        return sInstance;
    }

    public synchronized void setGroupId(String groupId) {
        this.groupId = groupId == null ? "" : groupId;
    }

    public synchronized String getGroupId() {
        return groupId;
    }

    /** 丢掉已读取的成员，下次 forGroup 时重新读取. */
    public synchronized void reset() {
        groups.clear();
    }

    /**
     * 某群的成员（第一次读取本地数据库）.
     */
    public synchronized GroupMembers forGroup(String groupId) {
        String key = groupId == null ? "" : groupId;
        GroupMembers members = groups.get(key);
        if (members == null) {
            members = new GroupMembers(key);
            groups.put(key, members);
        }
        return members;
    }

    /**
     * 已选成员栏显示的成员：去掉自己和没有 code 的项.
     */
    public List<Object> filterMembers(String groupType, List<GroupMember> members) {
        List<Object> result = new ArrayList<>();
        if (members == null) {
            return result;
        }
        String self = AppConfig.getUserId(VanishApplication.getAppContext());
        for (GroupMember member : members) {
            if (member == null || TextUtils.isEmpty(member.getCode()) || member.getCode().equals(self)) {
                continue;
            }
            result.add(member);
        }
        return result;
    }

    /**
     * 一个群的成员，按 code 索引.
     */
    public static class GroupMembers {
        private final String groupId;
        private final Map<String, GroupMember> memberMap = new LinkedHashMap<>();

        GroupMembers(String groupId) {
            this.groupId = groupId;
            load();
        }

        private void load() {
            memberMap.clear();
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            List<GroupUserRelate> relates = DatabaseManager.getDao(GroupUserRelateDao.class).queryByRemoteCode(groupId);
            if (relates == null) {
                return;
            }
            for (GroupUserRelate relate : relates) {
                GroupMember member = new GroupMember();
                member.setCode(relate.getCode());
                member.setUsername(relate.getUserGroupName());
                member.setUserGroupName(relate.getUserGroupName());
                member.setAvatar(relate.getAvatar());
                member.setLevel(relate.getAdminLevel());
                memberMap.put(relate.getCode(), member);
            }
        }

        public String getGroupId() {
            return groupId;
        }

        public synchronized Map<String, GroupMember> getMemberMap() {
            return memberMap;
        }

        public synchronized List<GroupMember> getMemberList() {
            return new ArrayList<>(memberMap.values());
        }
    }
}
