package com.nordevan.pellaro.listener.adapter;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;

/**
 * Clicks on the department and member rows of the organisation lists; each list overrides the pair it uses.
 */
public abstract class DeptItemListener {

    public void onDeptClick(int position, DeptSelfPojo data) {
    }

    public void onUserClick(int position, UserInDeptPojo data) {
    }

    public void onDeptItemClick(int position, DeptSelfPojo data) {
    }

    public void onUserItemClick(int position, UserInDeptPojo data) {
    }
}
