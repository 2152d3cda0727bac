/*
 * Groups member information per department for one company, together with a company ID and a time
 * value. The time is kept as a String, so any parsing is left to callers.
 */
package com.nordevan.pellaro.model;

import java.util.List;

/**
 * 单个分组的分组成员信息 （各个部门的群组成员信息）
 */
public class SingleTeamMemberInfo {

    private String companyId;

    /**
     * 各个部门的信息集合
     */

    List<DeptMemberInfo> deptList;

    private String time;


    public String getCompanyId() {
        return companyId;
    }

    public List<DeptMemberInfo> getDeptList() {
        return deptList;
    }

    public String getTime() {
        return time;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDeptList(List<DeptMemberInfo> deptList) {
        this.deptList = deptList;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
