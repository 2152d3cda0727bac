package com.nordevan.pellaro.cache;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.model.LevelCache;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.groupmember.GroupMemberLoader;
import com.nordevan.pellaro.retorfit.entity.GroupMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members of the groups seen in this run (read from the local member table), their loaders from
 * the server, the member picker's selection and limits, the last typed group name and the
 * @-mentions of the chat input.
 */
public class GroupMemberManager {

    /** Members of an ordinary group at the most. */
    private static final int MEMBER_LIMIT_GROUP = 500;
    /** Members of a conference group (group type 2) at the most. */
    private static final int MEMBER_LIMIT_CONFERENCE = 9;

    private static final GroupMemberManager INSTANCE = new GroupMemberManager();

    /** One group's members, by code, and its message level. */
    public static class GroupHolder {
        private final String groupId;
        private final Map<String, GroupMember> memberMap = new LinkedHashMap<>();

        GroupHolder(String groupId) {
            this.groupId = groupId;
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

        public List<GroupMember> getMembers() {
            return getMemberList();
        }

        public synchronized List<GroupMember> getMemberList() {
            return new ArrayList<>(memberMap.values());
        }

        public synchronized Map<String, GroupMember> getMemberMap() {
            return memberMap;
        }

        public synchronized void removeMember(String userCode) {
            if (userCode != null) {
                memberMap.remove(userCode);
            }
        }

        public void setLevel(int level) {
            LevelCache.saveLevel(groupId, level);
        }

        public int getLevel() {
            return LevelCache.getLevel(groupId);
        }
    }

    private static final Map<String, GroupHolder> HOLDERS = new ConcurrentHashMap<>();
    private static final Map<String, GroupMemberLoader> LOADERS = new ConcurrentHashMap<>();
    /** The group being edited (created or given members); empty for a new group. */
    private static String groupId = "";
    private static String lastGroupName = "";
    /** The mentions picked for the current input text: each picked name and its member's codes. */
    private static final Map<String, String> AT_MEMBERS = new LinkedHashMap<>();

    public static GroupMemberManager getInstance() {
        return INSTANCE;
    }

    protected GroupMemberManager() {
    }

    // ------------------------------------------------------------ groups

    public GroupHolder getGroup(String groupId) {
        return HOLDERS.computeIfAbsent(groupId == null ? "" : groupId, GroupHolder::new);
    }

    public GroupHolder get(String groupId) {
        return getGroup(groupId);
    }

    public GroupHolder getMembers(String groupId) {
        return getGroup(groupId);
    }

    public GroupHolder getGroupMembers(String groupId) {
        return getGroup(groupId);
    }

    public GroupHolder forGroup(String groupId) {
        return getGroup(groupId);
    }

    public GroupMemberLoader getLoader(String groupId) {
        return LOADERS.computeIfAbsent(groupId == null ? "" : groupId, GroupMemberLoader::new);
    }

    public synchronized void setGroupId(String groupId) {
        GroupMemberManager.groupId = groupId == null ? "" : groupId;
    }

    // ------------------------------------------------------------ picker lists

    public int getMemberLimit(String groupType) {
        return "2".equals(groupType) ? MEMBER_LIMIT_CONFERENCE : MEMBER_LIMIT_GROUP;
    }

    /** The picked users (those in exclude left out), at most the group's limit. */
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

    public List<Object> buildMemberList(String groupType, List<String> exclude) {
        return getUserList(groupType, exclude);
    }

    public List<Object> getGroupMembers(String groupType, List<String> exclude) {
        return getUserList(groupType, exclude);
    }

    /** The picked users, leaving out the given members (Users or retorfit GroupMembers). */
    public List<Object> getSelectedUserList(String groupType, List<?> groupMembers) {
        List<String> exclude = new ArrayList<>();
        if (groupMembers != null) {
            for (Object o : groupMembers) {
                if (o instanceof User) {
                    exclude.add(((User) o).getCode());
                } else if (o instanceof GroupMember) {
                    exclude.add(((GroupMember) o).getCode());
                }
            }
        }
        return getUserList(groupType, exclude);
    }

    /** Group members for the member grid (the own user and members without code left out). */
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

    public List<Object> toGridUserList(String groupType, List<GroupMember> members) {
        return filterMembers(groupType, members);
    }

    public List<Object> getSelectedMembers() {
        return new ArrayList<Object>(GroupSelectState.getSelectedItems());
    }

    public List<Object> getSelectedContacts() {
        return getSelectedMembers();
    }

    public String getLastGroupName() {
        return lastGroupName;
    }

    public void setLastGroupName(String name) {
        lastGroupName = name == null ? "" : name;
    }

    public void clearSelect() {
        GroupSelectState.clearSelection();
    }

    public void clear() {
        HOLDERS.clear();
        lastGroupName = "";
    }

    public void reset() {
        clear();
        setGroupId("");
    }

    // ------------------------------------------------------------ @ mentions

    /** Adds a mention picked for the input text: the picked name and its member's codes (comma separated). */
    public static synchronized void saveAtMembers(String text, String atMembers) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(atMembers)) {
            AT_MEMBERS.put(text, atMembers);
        }
    }

    /**
     * The codes of the saved mentions that the text still holds as typed, "@" and the picked name (null when none), as
     * a sent message carries them; the saved mentions are cleared.
     */
    public static synchronized String[] takeAtMembers(String text) {
        Set<String> codes = new LinkedHashSet<>();
        for (Map.Entry<String, String> pick : AT_MEMBERS.entrySet()) {
            if (text != null && text.contains("@" + pick.getKey())) {
                for (String code : pick.getValue().split(",")) {
                    if (!code.trim().isEmpty()) {
                        codes.add(code.trim());
                    }
                }
            }
        }
        AT_MEMBERS.clear();
        return codes.isEmpty() ? null : codes.toArray(new String[0]);
    }

    /** True when the "@name" at index of the input is one of the saved mentions. */
    public static synchronized boolean isAtMember(int index, String username) {
        return username != null && AT_MEMBERS.containsKey(username) && index >= 0;
    }
}
