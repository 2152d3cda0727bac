/*
 * Carries a company's id and name together with a list of CompanyInfo entries for one user, as a
 * Serializable value object.
 */
package com.nordevan.pellaro.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's places in one company: the departments (with role) the user is in.
 */
public class UserCompanyInfo implements Serializable {

    /**
     * A fixed version id. Serializing also needs each CompanyInfo held in data to be serializable,
     * or a NotSerializableException is thrown.
     */
    private static final long serialVersionUID = 1L;

    private String company_id;
    private String company_name;
    private List<CompanyInfo> data;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public List<CompanyInfo> getData() {
        return data;
    }

    public void setData(List<CompanyInfo> data) {
        this.data = data;
    }
}
