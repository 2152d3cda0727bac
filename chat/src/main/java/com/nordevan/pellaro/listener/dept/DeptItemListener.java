package com.nordevan.pellaro.listener.dept;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;

/**
 * Clicks on the rows of the move-member department list.
 */
public interface DeptItemListener {

    void onDeptClick(int position, DeptSelfPojo dept);

    void onMemberClick(int position, UserInDeptPojo userInfo);
}
