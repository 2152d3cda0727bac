/*
 * Holds one department's id, name and member list as parsed from JSON, with plain getters and
 * setters.
 */
package com.nordevan.pellaro.model;

import com.google.gson.annotations.SerializedName;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;

import java.util.List;

/**
 * The members of one department of a team (an entry of {@link SingleTeamMemberInfo#getDeptList()}).
 */
public class DeptMemberInfo {

    /**
     * Gson maps the snake_case keys dept_id, dept_name and user_list onto these fields; a key
     * missing from the response leaves its field null.
     */
    @SerializedName("dept_id")
    private String deptId;
    @SerializedName("dept_name")
    private String deptName;
    @SerializedName("user_list")
    private List<UserInDeptPojo> userList;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public List<UserInDeptPojo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInDeptPojo> userList) {
        this.userList = userList;
    }
}
