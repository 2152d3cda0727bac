/*
 * Serializable Gson model of a company list response, holding visible companies from key
 * visible_branch_list and the user's own companies from key self_branch_list. Both lists use the
 * package-level Company type.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 公司列表实体
 */
public class CompanyPayload implements Serializable {

    private static final long serialVersionUID = 8298961230625435986L;
    /**
     * The keys say branch_list, but each element is parsed as a whole Company with its own branch
     * list.
     */
    @SerializedName("visible_branch_list")
    private List<Company> visibleCompanyList;
    @SerializedName("self_branch_list")
    private List<Company> selfCompanyList;

    public List<Company> getSelfCompanyList() {
        return selfCompanyList;
    }

    public List<Company> getVisibleCompanyList() {
        return visibleCompanyList;
    }

    public void setSelfCompanyList(List<Company> selfCompanyList) {
        this.selfCompanyList = selfCompanyList;
    }

    public void setVisibleCompanyList(List<Company> visibleCompanyList) {
        this.visibleCompanyList = visibleCompanyList;
    }
}
