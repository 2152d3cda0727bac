package com.nordevan.pellaro.event.group;

/**
 * Asks the top screen to tell the user that they were removed from the named group.
 */
public class EBShowDialogByGroupRemove {

    private String groupName;

    public EBShowDialogByGroupRemove(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
