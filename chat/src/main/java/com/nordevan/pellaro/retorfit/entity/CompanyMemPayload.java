/*
 * Serializable Gson model of a company member listing. It holds the members from key member_list
 * and the visible branches from key visible_branch_list, using the package-level CompanyMember and
 * Branch types.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 企业成员列表实体信息
 */
public class CompanyMemPayload implements Serializable {

    private static final long serialVersionUID = -5975442891813023216L;

    /**
     * Each list is null when its key is missing from the JSON, so it must be checked before
     * iterating.
     */
    @SerializedName("visible_branch_list")
    private List<Branch> branchList;
    @SerializedName("member_list")
    private List<CompanyMember> companyMemberList;

    public List<Branch> getBranchList() {
        return branchList;
    }

    public List<CompanyMember> getCompanyMemberList() {
        return companyMemberList;
    }

    public void setBranchList(List<Branch> branchList) {
        this.branchList = branchList;
    }

    public void setCompanyMemberList(List<CompanyMember> companyMemberList) {
        this.companyMemberList = companyMemberList;
    }
}
