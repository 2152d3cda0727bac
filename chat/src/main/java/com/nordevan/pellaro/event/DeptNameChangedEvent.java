package com.nordevan.pellaro.event;

/**
 * A team's or department's name was changed.
 */
public class DeptNameChangedEvent {

    public String deptId;
    public String deptName;
    /** The new name, as the member list page reads it. */
    public String name;

    public DeptNameChangedEvent(String deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.name = deptName;
    }
}
