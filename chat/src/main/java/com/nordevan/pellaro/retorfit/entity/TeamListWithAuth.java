/*
 * Carries the response used when switching teams: a company_auth int, to be compared with the two
 * constants, and a list of Department objects read from the "data" key.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.nordevan.pellaro.database.dao.domain.Department;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:切换团队有权限返回类
 */

public class TeamListWithAuth {
    /**
     * 无创建公司权限
     */
    public static final int NO_CREATE_COMPANY_AUTH = 0;
    /**
     * 有创建公司权限
     */
    public static final int HAS_CREATE_COMPANY_AUTH = 1;

    /**
     * Holds 0 when the key is missing, which equals NO_CREATE_COMPANY_AUTH; any value other than 0
     * or 1 matches neither constant.
     */
    @SerializedName("company_auth")
    private int companyAuth;//1有创建公司权限，0无创建公司权限

    @SerializedName("data")
    private List<Department> departmentList;

    public int getCompanyAuth() {
        return companyAuth;
    }

    public void setCompanyAuth(int companyAuth) {
        this.companyAuth = companyAuth;
    }

    public List<Department> getDepartmentList() {
        return departmentList;
    }

    public void setDepartmentList(List<Department> departmentList) {
        this.departmentList = departmentList;
    }
}
