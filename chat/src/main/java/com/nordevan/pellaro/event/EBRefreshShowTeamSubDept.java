package com.nordevan.pellaro.event;

/**
 * Posted when a team's company auth (who may see sub departments) changed.
 */
public class EBRefreshShowTeamSubDept {

    public String deptId;
    public int companyAuth;

    public EBRefreshShowTeamSubDept() {
    }

    public EBRefreshShowTeamSubDept(String deptId, int companyAuth) {
        this.deptId = deptId;
        this.companyAuth = companyAuth;
    }

    public String getDeptId() {
        return deptId;
    }

    public int getCompanyAuth() {
        return companyAuth;
    }

}
