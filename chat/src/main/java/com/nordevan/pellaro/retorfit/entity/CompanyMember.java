/*
 * Company member model that extends User with a branch and a name, and falls back to that name for
 * the username.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 企业成员
 */
public class CompanyMember extends User implements Serializable {

    private static final long serialVersionUID = -5609627298734557202L;
    // 部门
    private String branch;

    private String name;

    public String getBranch() {
        return branch;
    }

    public String getName() {
        return name;
    }


    /**
     * Returns the inherited username unless it is null or empty, in which case name is returned.
     * For example, username "" and name "a1" gives "a1".
     */
    @Override
    public String getUsername() {
        if (TextUtils.isEmpty(username)) {
            return name;
        } else {
            return username;
        }
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setName(String username) {
        this.name = username;
    }
}
