package com.nordevan.pellaro.listener.team;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;

/**
 * Clicks on the organisation chart's rows: the invite row, a department, a member.
 */
public interface TeamItemClickListener {

    void onInviteMemberClick();

    void onDeptClick(int position, DeptSelfPojo data);

    void onUserClick(int position, UserInDeptPojo data);
}
