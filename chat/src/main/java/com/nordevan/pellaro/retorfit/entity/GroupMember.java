/*
 * Extends User with a member's in-group name, level, a selection flag and two conference fields.
 * getUsername is overridden to fall back to the in-group name, which changes the name every caller
 * sees for a GroupMember, even through a User reference. conferenceStatus takes the
 * ConferenceMemberStatus values 0 to 3 and conferenceType the ConferenceMemberType values 0 and 1,
 * but the setters accept any int.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 该类属于crait处特殊和其它地方不一样的人员类
 *
 */

public class GroupMember extends User implements Serializable {
    private static final long serialVersionUID = 5315257549717205428L;
    /**
     * 用户群特有的名称
     */
    @SerializedName("user_group_name")
    private String userGroupName;

    private int level;

    /**
     * Same numbers as the levels described for GroupInfo.adminLevel: 10 owner level, 5 admin, 0
     * ordinary.
     */
    public static final int LEVEL_ADMIN = 5;//成员为管理员
    public static final int LEVEL_ORDINARY = 0;//成员为普通成员
    public static final int LEVEL_SUPER_ADMIN = 10;//成员为超级成员


    private boolean isAddFlag = false;//只用于创建群使用，判断成员是否被选中

    /**
     * 会议通话用户状态:0.无会议通话,1.准备进入会议通话 ,2.正在进入会议通话 ,3.已进入会议
     */
    private int conferenceStatus;

    /**
     * 该人员属于会议中的状态
     * 需要在不同状态之间进行菊花图切换
     */
    private int conferenceType;

    /**
     * 群成员实际显示的名称，username为空时使用群内名称
     */
    @Override
    public String getUsername() {
        // username is the inherited User field, and TextUtils.isEmpty treats null and "" alike.
        // With username null and userGroupName "Wang", this returns "Wang"; a username of " " is
        // not empty and is returned as is.
        if (TextUtils.isEmpty(username)) {
            return userGroupName;
        } else {
            return username;
        }
    }

    public int getConferenceStatus() {
        return conferenceStatus;
    }

    public int getConferenceType() {
        return conferenceType;
    }

    /**
     * 当前人员成员的权限，是成员还是管理员
     */

    public int getLevel() {
        return level;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public boolean isAddFlag() {
        return isAddFlag;
    }

    public void setAddFlag(boolean addFlag) {
        isAddFlag = addFlag;
    }

    public void setConferenceStatus(int conferenceStatus) {
        this.conferenceStatus = conferenceStatus;
    }

    public void setConferenceType(int conferenceType) {
        this.conferenceType = conferenceType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    /**
     * 会议中成员的类型，这个状态决定了菊花图的显示与隐藏
     *
     */
    public class ConferenceMemberType {
        /**
         * 会议中的成员
         * 不做任何事情
         */
        public static final int CONFERENCE_MEMBER_TYPE_M = 0;
        /**
         * 成功列表后或者被添加到该状态中时
         * 需要将菊花动画显示出来
         */
        public static final int CONFERENCE_MEMBER_TYPE_ADD = 1;
    }

    /**
     * 在1v1、1vM的会议中的成员状态
     *
     */
    public class ConferenceMemberStatus {
        /**
         * 会议通话用户状态,0.无会议通话
         */
        public static final int CONFERENCE_STATUS_NO_ACTION = 0;
        /**
         * 会议通话用户状态,1.准备进入会议通话
         */
        public static final int CONFERENCE_STATUS_READY_TO_JOIN = 1;
        /**
         * 会议通话用户状态,2.正在进入会议通话
         */
        public static final int CONFERENCE_STATUS_JOINNING = 2;
        /**
         * 会议通话用户状态,3.已进入会议
         */
        public static final int CONFERENCE_STATUS_JOINED = 3;
    }
}
