/*
 * Plain Serializable record of membership in a company. It holds company and department ids, a
 * name, a parent id list string, and int fields for in_dept, manage, viewable, role, role_depth
 * and status. It has only getters and setters, and no field is validated or derived from another.
 */
package com.nordevan.pellaro.model;

import java.io.Serializable;

public class CompanyInfo implements Serializable {

	private String company_id;
	private String dept_id;
	private String name;
	private int in_dept;
	private int manage;
	private int viewable;
	private int role;
	private int role_depth;
	private int status;
	private String parentIdList;

	/**
	 * Permission levels named for the manage field; manage is a plain int, so nothing here
	 * restricts it to these three values.
	 */
	public static final int MANAGER_STATE_NO_PERMISSION = 0;
	public static final int MANAGER_STATE_MOVE_PERMISSION = 1;
	public static final int MANAGER_STATE_SET_ADMIN_PERMISSION = 2;

	public String getCompany_id() {
		return company_id;
	}

	public String getDept_id() {
		return dept_id;
	}

	public int getIn_dept() {
		return in_dept;
	}

	public int getManage() {
		return manage;
	}

	public String getName() {
		return name;
	}

	public String getParentIdList() {
		return parentIdList;
	}

	public int getRole() {
		return role;
	}

	public int getRole_depth() {
		return role_depth;
	}

	public int getStatus() {
		return status;
	}
	
	
	public int getViewable() {
		return viewable;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public void setIn_dept(int in_dept) {
		this.in_dept = in_dept;
	}

	public void setManage(int manage) {
		this.manage = manage;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentIdList(String parentIdList) {
		this.parentIdList = parentIdList;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setRole_depth(int role_depth) {
		this.role_depth = role_depth;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	
	public void setViewable(int viewable) {
		this.viewable = viewable;
	}

}
