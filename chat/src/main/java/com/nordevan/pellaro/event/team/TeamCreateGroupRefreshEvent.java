package com.nordevan.pellaro.event.team;

/**
 * A department's group chat was switched on or off (subGroup 1/0).
 */
public class TeamCreateGroupRefreshEvent {

    private String deptId;
    private int subGroup;

    public TeamCreateGroupRefreshEvent(String deptId, int subGroup) {
        this.deptId = deptId;
        this.subGroup = subGroup;
    }

    public String getDeptId() {
        return deptId;
    }

    public int getSubGroup() {
        return subGroup;
    }
}
