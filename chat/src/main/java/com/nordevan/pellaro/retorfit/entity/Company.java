/*
 * Serializable Gson model of a company: its id, name and list of branches, read from the keys
 * company_id, company_name and branch_list.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 公司实体
 */
public class Company implements Serializable {

    private static final long serialVersionUID = -7184410287531812464L;
    /**
     * Branch here is the package-level type, since the file has no import or nested class for it.
     * It is not the Branch nested in CompanyAllot.
     */
    @SerializedName("branch_list")
    private List<Branch> branchList;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("company_id")
    private String companyId;


    public List<Branch> getBranchList() {
        return branchList;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setBranchList(List<Branch> branchList) {
        this.branchList = branchList;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
