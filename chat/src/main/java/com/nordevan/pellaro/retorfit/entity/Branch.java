/*
 * Holds a branch's id and name, which Gson reads from the JSON keys branch_id and branch_name.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A branch (department) of a company, as listed in {@link Company#getBranchList()}.
 */
public class Branch implements Serializable {

    /**
     * Kept fixed so that serialized Branch objects still read back after the class is rebuilt, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("branch_id")
    private String branchId;
    @SerializedName("branch_name")
    private String branchName;

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
}
