package com.nordevan.pellaro.event;

/**
 * Posted after a group's data changed on the server (type says what: 5 members, 13 admins …).
 */
public class EBUpdateEvent {

    private int type;
    private String groupId;
    private String msg;

    public EBUpdateEvent(int type, String groupId, String msg) {
        this.type = type;
        this.groupId = groupId;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMsg() {
        return msg;
    }
}
