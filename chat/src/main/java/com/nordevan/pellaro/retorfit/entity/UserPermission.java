/*
 * Holds a user's permission data: a role to compare with FREE and PRO, several integer limits, a
 * tag, an expiry stamp and a tip text. Fields without @SerializedName are matched by their own
 * names under Gson's default naming. No field is checked or derived here, and no method tests
 * whether the permission has expired. Every numeric field keeps its Java default of 0 when the
 * JSON leaves it out.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description : 用户权限
 */

public class UserPermission implements Serializable {
    /**
     * 功能说明 :免费用户权限标识
     */
    public static final int FREE = 0;
    /**
     * 功能说明 :专业版用户权限标识
     */
    public static final int PRO = 2;

    /**
     * Compared against FREE (0) and PRO (2). A missing key gives 0, which reads as FREE, and a
     * value of 1 matches neither constant.
     */
    private int permission_role;

    /**
     * Like the limits below, this is an int, so a missing key and an explicit limit of 0 look the
     * same to callers.
     */
    private int group_num_limit;

    private int conference_num_limit;

    private int group_disk_limit;

    /**
     * The unit of both disk limits is not defined in this class.
     */
    private int personal_disk_limit;

    private int application;//可创建应用数量

    private int broadcast_num_limit;//广播数

    /**
     * 权限标识
     */
    @SerializedName("permission_tag")
    private String permission_tag;

    /**
     * 过期时间戳
     */
    @SerializedName("expire_date_stamp")
    private long expireDateStamp;

    /**
     * 功能说明 :过期的显示文字
     */
    @SerializedName("permission_tip")
    private String permissionTip;

    public long getExpireDateStamp() {
        return expireDateStamp;
    }

    public void setExpireDateStamp(long expireDateStamp) {
        this.expireDateStamp = expireDateStamp;
    }

    public String getPermissionTip() {
        return permissionTip;
    }

    public void setPermissionTip(String permissionTip) {
        this.permissionTip = permissionTip;
    }

    public int getPermission_role() {
        return permission_role;
    }

    public void setPermission_role(int permission_role) {
        this.permission_role = permission_role;
    }

    public String getPermission_tag() {
        return permission_tag;
    }

    public void setPermission_tag(String permission_tag) {
        this.permission_tag = permission_tag;
    }

    public int getGroup_num_limit() {
        return group_num_limit;
    }

    public void setGroup_num_limit(int group_num_limit) {
        this.group_num_limit = group_num_limit;
    }

    public int getConference_num_limit() {
        return conference_num_limit;
    }

    public void setConference_num_limit(int conference_num_limit) {
        this.conference_num_limit = conference_num_limit;
    }

    public int getGroup_disk_limit() {
        return group_disk_limit;
    }

    public void setGroup_disk_limit(int group_disk_limit) {
        this.group_disk_limit = group_disk_limit;
    }

    public int getPersonal_disk_limit() {
        return personal_disk_limit;
    }

    public void setPersonal_disk_limit(int personal_disk_limit) {
        this.personal_disk_limit = personal_disk_limit;
    }

    public int getApplication() {
        return application;
    }

    public void setApplication(int application) {
        this.application = application;
    }

    public int getBroadcast_num_limit() {
        return broadcast_num_limit;
    }

    public void setBroadcast_num_limit(int broadcast_num_limit) {
        this.broadcast_num_limit = broadcast_num_limit;
    }
}
