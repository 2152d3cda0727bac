/*
 * Bundles what a team screen needs to show one level of a team tree: the current team's ID and
 * name, the root team's ID and name, a depth, a role and the department details. It is
 * Serializable so it can be handed over as a single object; serializing a non-null deptInfo
 * requires DeptSelfPojo to be Serializable as well.
 */
package com.nordevan.pellaro.model;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;

import java.io.Serializable;

public class TeamFragmentData implements Serializable {

    /**
     * Depth as an int; it defaults to 0 until setDeep is called.
     */
    private int deep;

    private DeptSelfPojo deptInfo;

    private int role;

    private String rootTeamId;

    private String rootTeamName;

    private String teamId;

    private String teamName;

    public int getDeep() {
        return deep;
    }

    public DeptSelfPojo getDeptInfo() {
        return deptInfo;
    }

    public int getRole() {
        return role;
    }

    public String getRootTeamId() {
        return rootTeamId;
    }

    public String getRootTeamName() {
        return rootTeamName;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public void setDeptInfo(DeptSelfPojo deptInfo) {
        this.deptInfo = deptInfo;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRootTeamId(String rootTeamId) {
        this.rootTeamId = rootTeamId;
    }

    public void setRootTeamName(String rootTeamName) {
        this.rootTeamName = rootTeamName;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
