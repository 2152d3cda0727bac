/*
 * Asks list pages to reload one department. Flags not passed to a shorter constructor default to
 * false.
 */
package com.nordevan.pellaro.event;

/**
 * Asks the team member lists to reload the given department.
 */
public class EBRefreshDepartList {

    public String deptId;
    /**
     * refresh and fromMoveTeamMember stay false under the one-argument constructor.
     * fromMoveTeamMember has no getter and is read as a public field.
     */
    public boolean refresh;
    public boolean fromMoveTeamMember;

    public EBRefreshDepartList(String deptId) {
        this.deptId = deptId;
    }

    public EBRefreshDepartList(String deptId, boolean refresh) {
        this.deptId = deptId;
        this.refresh = refresh;
    }

    public EBRefreshDepartList(String deptId, boolean refresh, boolean fromMoveTeamMember) {
        this.deptId = deptId;
        this.refresh = refresh;
        this.fromMoveTeamMember = fromMoveTeamMember;
    }

    public String getDeptId() {
        return deptId;
    }

    public boolean isRefresh() {
        return refresh;
    }

}
