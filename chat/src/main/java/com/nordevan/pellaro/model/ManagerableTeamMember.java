/*
 * Holds one node of a team tree that can be converted from a company record into a department
 * record, and nests further nodes in sub_team so a whole hierarchy can be built from the same
 * type. Company fields and department fields sit side by side; changetCompanyInfoToDept copies the
 * former into the latter so a company can be shown as the top department. The class is
 * Serializable, so the List held in sub_team must also be a serializable implementation for Java
 * serialization of the tree to succeed.
 */
package com.nordevan.pellaro.model;

import java.io.Serializable;
import java.util.List;

public class ManagerableTeamMember implements Serializable {
    private String company_id;
    private String company_name;
    private String dept_avatar;
    private String dept_hash;
    private String dept_id;
    private String dept_name;
    private int manageable;
    private String nameStr;
    private String parent_id;
    /**
     * Child nodes of this team; each child may carry its own sub_team, so nesting depth is set by
     * the data, and the list stays null until setSub_team is called.
     */
    private List<ManagerableTeamMember> sub_team;

    /**
     * Mutates this object in place and returns it for chaining: with company_id "c1" and
     * company_name "n1" the result has dept_id "c1", dept_name "n1" and parent_id "0", while the
     * company fields themselves are left unchanged.
     */
    public ManagerableTeamMember changetCompanyInfoToDept() {
        parent_id = "0";
        dept_id = company_id;
        dept_name = company_name;
        return this;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getDept_avatar() {
        return dept_avatar;
    }

    public String getDept_hash() {
        return dept_hash;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public int getManageable() {
        return manageable;
    }

    public String getNameStr() {
        return nameStr;
    }

    public String getParent_id() {
        return parent_id;
    }

    public List<ManagerableTeamMember> getSub_team() {
        return sub_team;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setDept_avatar(String dept_avatar) {
        this.dept_avatar = dept_avatar;
    }

    public void setDept_hash(String dept_hash) {
        this.dept_hash = dept_hash;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setManageable(int manageable) {
        this.manageable = manageable;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setSub_team(List<ManagerableTeamMember> sub_team) {
        this.sub_team = sub_team;
    }
}
