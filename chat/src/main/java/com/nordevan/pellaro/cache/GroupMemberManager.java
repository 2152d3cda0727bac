package com.nordevan.pellaro.cache;

import android.text.TextUtils;

import com.nordevan.pellaro.cache.model.LevelCache;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.groupmember.GroupMemberLoader;
import com.nordevan.pellaro.retorfit.entity.GroupMember;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members of the groups seen in this run, the member picker's selection, the last typed group
 * name and the @-mentions of the chat input. The member lists come from
 * {@link com.nordevan.pellaro.data.GroupMemberManager} (local database) and the loaders of
 * {@link com.nordevan.pellaro.groupmember.GroupMemberManager} (server).
 */
public class GroupMemberManager {

    private static final GroupMemberManager INSTANCE = new GroupMemberManager();

    /** One group's members and message level. */
    public static class GroupHolder {
        private final String groupId;

        GroupHolder(String groupId) {
            this.groupId = groupId;
        }

        private com.nordevan.pellaro.data.GroupMemberManager.GroupMembers data() {
            return com.nordevan.pellaro.data.GroupMemberManager.getInstance().forGroup(groupId);
        }

        public List<GroupMember> getMembers() {
            return data().getMemberList();
        }

        public List<GroupMember> getMemberList() {
            return data().getMemberList();
        }

        public Map<String, GroupMember> getMemberMap() {
            return data().getMemberMap();
        }

        public void removeMember(String userCode) {
            if (userCode != null) {
                data().getMemberMap().remove(userCode);
            }
        }

        public void setLevel(int level) {
            LevelCache.saveLevel(groupId, level);
        }

        public int getLevel() {
            return LevelCache.getLevel(groupId);
        }
    }

    private final Map<String, GroupHolder> holders = new ConcurrentHashMap<>();
    private String groupId = "";
    private String lastGroupName = "";
    /** The mentioned names of the current input text. */
    private static final Set<String> AT_MEMBERS = new HashSet<>();
    private static String atText = "";

    public static GroupMemberManager getInstance() {
        return INSTANCE;
    }

    protected GroupMemberManager() {
    }

    // ------------------------------------------------------------ groups

    public GroupHolder getGroup(String groupId) {
        String key = groupId == null ? "" : groupId;
        GroupHolder h = holders.get(key);
        if (h == null) {
            h = new GroupHolder(key);
            holders.put(key, h);
        }
        return h;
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
        return com.nordevan.pellaro.groupmember.GroupMemberManager.getInstance().getLoader(groupId);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId == null ? "" : groupId;
        com.nordevan.pellaro.data.GroupMemberManager.getInstance().setGroupId(this.groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    // ------------------------------------------------------------ picker lists

    public int getMemberLimit(String groupType) {
        return com.nordevan.pellaro.groupmember.GroupMemberManager.getInstance().getMemberLimit(groupType);
    }

    public int getMemberLimit(int groupType) {
        return getMemberLimit(String.valueOf(groupType));
    }

    /** The picked users (the own user and exclude left out, at most the group's limit). */
    public List<Object> getUserList(int groupType, List<String> exclude) {
        return com.nordevan.pellaro.groupmember.GroupMemberManager.getInstance().getUserList(String.valueOf(groupType), exclude);
    }

    public List<Object> getUserList(String groupType, List<String> exclude) {
        return com.nordevan.pellaro.groupmember.GroupMemberManager.getInstance().getUserList(groupType, exclude);
    }

    public List<Object> buildMemberList(int groupType, List<String> exclude) {
        return getUserList(groupType, exclude);
    }

    public List<Object> getGroupMembers(int groupType, List<String> exclude) {
        return getUserList(groupType, exclude);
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

    public List<Object> toGridUserList(String groupType, List<GroupMember> members) {
        return com.nordevan.pellaro.data.GroupMemberManager.getInstance().filterMembers(groupType, members);
    }

    /** Group members for the member grid (the own user and members without code left out). */
    public List<Object> toGridUserList(int groupType, List<GroupMember> members) {
        return com.nordevan.pellaro.data.GroupMemberManager.getInstance().filterMembers(String.valueOf(groupType), members);
    }

    public List<Object> filterMembers(int groupType, List<GroupMember> members) {
        return toGridUserList(groupType, members);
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
        holders.clear();
        lastGroupName = "";
    }

    public void reset() {
        clear();
        groupId = "";
        com.nordevan.pellaro.data.GroupMemberManager.getInstance().reset();
    }

    // ------------------------------------------------------------ @ mentions

    /** Remembers the mentions (comma separated names) of the input text. */
    public static synchronized void saveAtMembers(String text, String atMembers) {
        atText = text == null ? "" : text;
        AT_MEMBERS.clear();
        if (!TextUtils.isEmpty(atMembers)) {
            for (String name : atMembers.split(",")) {
                if (!name.trim().isEmpty()) {
                    AT_MEMBERS.add(name.trim());
                }
            }
        }
    }

    /**
     * The saved mentions' codes when the text still holds the picked name (null otherwise), as a sent message
     * carries them; the saved mentions are cleared.
     */
    public static synchronized String[] takeAtMembers(String text) {
        String[] codes = text != null && !atText.isEmpty() && text.contains(atText)
                ? AT_MEMBERS.toArray(new String[0]) : null;
        atText = "";
        AT_MEMBERS.clear();
        return codes;
    }

    /** True when the "@name" at index of the input is one of the saved mentions. */
    public static synchronized boolean isAtMember(int index, String username) {
        return username != null && AT_MEMBERS.contains(username) && index >= 0;
    }
}
