/*
 * Carries one response's departments and people as two lists, filled by Gson from dept_result and
 * user_result. The Java field names differ from those keys, so a renamed key means changing the
 * annotation. Either list is null when its key is absent.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DepartmentAndMemberPayLoad implements Serializable {
    /**
     * Fixed version id; changing it makes objects serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3083501169945839784L;
    /**
     * 部门列表
     */
    @SerializedName("dept_result")
    private List<DeptSelfPojo> depList;

    /**
     * 人员列表
     */
    @SerializedName("user_result")
    private List<UserInDeptPojo> memberList;

    public List<DeptSelfPojo> getDepList() {
        return depList;
    }

    public List<UserInDeptPojo> getMemberList() {
        return memberList;
    }

    public void setDepList(List<DeptSelfPojo> depList) {
        this.depList = depList;
    }

    public void setMemberList(List<UserInDeptPojo> memberList) {
        this.memberList = memberList;
    }
}
