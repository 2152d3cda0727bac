package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;

import java.util.ArrayList;

/**
 * The admins of a team changed: the admin list page redraws with this list.
 */
public class AdminListEvent {

    private ArrayList<UserInDeptPojo> adminList;

    public AdminListEvent(ArrayList<UserInDeptPojo> adminList) {
        this.adminList = adminList;
    }

    public ArrayList<UserInDeptPojo> getAdminList() {
        return adminList;
    }
}
