package com.nordevan.pellaro.contact;

import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The receivers picked on the forward / share screen (recent chats, contacts, groups), in the order they were
 * picked, kept while the screen is open.
 */
public class ContactSelectManager {

    /** Group type of a forward / share pick: no member limit. */
    public static final String GROUP_TYPE_FORWARD = "4";
    /** Most members a picked group may get. */
    public static final int GROUP_MEMBER_LIMIT = 500;

    private static ContactSelectManager sInstance;

    private final Map<String, Object> selected = new LinkedHashMap<String, Object>();
    private final Map<String, Object> cache = new LinkedHashMap<String, Object>();

    private ContactSelectManager() {
    }

    public static synchronized ContactSelectManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactSelectManager();
        }
        return sInstance;
    }

    /** How many receivers may be picked for this group type. */
    public int getMemberLimit(String groupType) {
        return GROUP_TYPE_FORWARD.equals(groupType) || groupType == null ? Integer.MAX_VALUE : GROUP_MEMBER_LIMIT;
    }

    /** The picked receivers (a copy), optionally only those whose code is in the filter. */
    public synchronized List<Object> loadUsers(String groupType, List<String> filterCodes) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Object> entry : selected.entrySet()) {
            if (filterCodes == null || filterCodes.contains(entry.getKey())) {
                list.add(entry.getValue());
            }
        }
        int limit = getMemberLimit(groupType);
        return list.size() > limit ? new ArrayList<Object>(list.subList(0, limit)) : list;
    }

    public synchronized boolean isSelected(String code) {
        return code != null && selected.containsKey(code);
    }

    public synchronized void select(Object receiver) {
        String code = codeOf(receiver);
        if (code != null) {
            selected.put(code, receiver);
            cache.put(code, receiver);
        }
    }

    public synchronized void deselect(String code) {
        if (code != null) {
            selected.remove(code);
        }
    }

    /** Picks the receiver, or drops it when already picked; true when it is picked afterwards. */
    public synchronized boolean toggle(Object receiver) {
        String code = codeOf(receiver);
        if (code == null) {
            return false;
        }
        if (selected.containsKey(code)) {
            selected.remove(code);
            return false;
        }
        select(receiver);
        return true;
    }

    public synchronized int getSelectedCount() {
        return selected.size();
    }

    public synchronized void clearSelection() {
        selected.clear();
    }

    /** Forgets the receivers seen on the screen. */
    public synchronized void clearCache() {
        cache.clear();
    }

    // ------------------------------------------------------------------ receivers

    /** The user / group code of a receiver (User, Group, recent chat, a contact of the forward screen), or null. */
    public static String codeOf(Object receiver) {
        if (receiver instanceof User) {
            return ((User) receiver).getCode();
        }
        if (receiver instanceof Group) {
            return ((Group) receiver).getGroupId();
        }
        if (receiver instanceof RecentMsg) {
            return ((RecentMsg) receiver).getRemoteId();
        }
        if (receiver instanceof com.nordevan.pellaro.retorfit.entity.User) {
            return ((com.nordevan.pellaro.retorfit.entity.User) receiver).getCode();
        }
        return null;
    }

    public static boolean isGroup(Object receiver) {
        if (receiver instanceof Group) {
            return true;
        }
        if (receiver instanceof RecentMsg) {
            return ((RecentMsg) receiver).isTroop();
        }
        return receiver instanceof User && ((User) receiver).isGroup();
    }

    public static String nameOf(Object receiver) {
        if (receiver instanceof User) {
            return ((User) receiver).getShowName();
        }
        if (receiver instanceof Group) {
            return ((Group) receiver).getGroupName();
        }
        if (receiver instanceof RecentMsg) {
            return ((RecentMsg) receiver).getGroupName();
        }
        if (receiver instanceof com.nordevan.pellaro.retorfit.entity.User) {
            return ((com.nordevan.pellaro.retorfit.entity.User) receiver).getUsername();
        }
        return null;
    }
}
