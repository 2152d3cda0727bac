package com.nordevan.pellaro.event;

/**
 * A member was picked for an @-mention in a group: text is the inserted text, atMembers the picked codes.
 */
public class SelectMemberEvent {

    public String groupCode;
    public String text;
    public String atMembers;

    public SelectMemberEvent(String groupCode, String text, String atMembers) {
        this.groupCode = groupCode;
        this.text = text;
        this.atMembers = atMembers;
    }
}
