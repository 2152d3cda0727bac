/*
 * Holds a company id and name with its list of branches. readFromCursor fills it from a database
 * row, splitting the parallel branchIds and branchNames columns into Branch objects.
 */
package com.nordevan.pellaro.model;

import android.database.Cursor;

import com.nordevan.pellaro.retorfit.entity.Branch;

import java.util.ArrayList;
import java.util.List;

public class Company {

    private String companyId;
    private String companyName;
    private List<Branch> branchList;

    /**
     * The no-argument and name-only constructors leave branchList null until readFromCursor or
     * setBranchList runs.
     */
    public Company(){};

    public Company(String companyName) {
        this.companyName = companyName;
    }

    public List<Branch> getBranchList() {
        return branchList;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void readFromCursor(Cursor cursor) {
        setCompanyId(cursor.getString(cursor.getColumnIndex("company_code")));
        setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
        // branch ids and names are stored as parallel comma-separated lists
        String branchIds = cursor.getString(cursor.getColumnIndex("branchIds"));
        String branchNames = cursor.getString(cursor.getColumnIndex("branchNames"));
        // "".split(",") yields one empty element, which gives one branch with empty id and name.
        // Trailing empty parts are dropped from the ids but kept in the names.
        String[] branchIdArray = branchIds.split(",");
        String[] branchNameArray = branchNames.split(",", -1);
        if (branchIdArray != null && branchIdArray.length > 0) {
            List<Branch> branches = new ArrayList<>();
            // One Branch is built per id part and paired with the name at the same index, so the
            // name column needs at least as many parts as the id column. For example, ids "a,b,"
            // and names "x,y," split into [a,b] and [x,y,""], giving two branches, a/x and b/y.
            for (int i = 0; i < branchIdArray.length; i++) {
                Branch branch = new Branch();
                branch.setBranchId(branchIdArray[i]);
                branch.setBranchName(branchNameArray[i]);
                branches.add(branch);
            }
            setBranchList(branches);
        }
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
