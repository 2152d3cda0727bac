/*
 * Tells listeners whether a group's history download is loading or finished, and whether any
 * history messages exist.
 */
package com.nordevan.pellaro.event;

/**
 * State of a group's history message download: type 0 loading, 1 finished.
 */
public class GroupHistoryMsgStateEvent {

    private int type;
    private String groupId;
    /**
     * The caller passes this flag in separately from type; the class does not tie its value to the
     * type.
     */
    private boolean hasHistoryMsg;

    public GroupHistoryMsgStateEvent(int type, String groupId, boolean hasHistoryMsg) {
        this.type = type;
        this.groupId = groupId;
        this.hasHistoryMsg = hasHistoryMsg;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean hasHistoryMsg() {
        return hasHistoryMsg;
    }
}
