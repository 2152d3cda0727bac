/*
 * Holds one member's record within one group, stored in table tb_group_user_relate through the
 * annotation-driven database library and read from JSON through Gson field names. Fields marked
 * NotDBColumn exist only in memory: the conference fields and isSelect. The display label is
 * derived in two steps. setEnsureMemoName can copy the group nickname into an empty memo, and
 * setShowMemberListName builds the label that getShowMemoAndGroupName later returns. The nested
 * GroupIdAndCode builds a "groupId_code" string key.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.model.BaseSortData;
import com.nordevan.pellaro.utils.LogUtils;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * 群组与用户关联关系表
 */
@Table(name = "tb_group_user_relate")
public class GroupUserRelate extends BaseSortData {

  /**
   * Filled by the database library because isAutoGenerate is set.
   */
  @PrimaryKey(columnName = "_id", isAutoGenerate = true)
  private long _id;

  /**
   * 群成员编码
   */
  @Column(columnName = "code")
  @SerializedName("code")
  private String code;

  /**
   * 群ID
   */
  @Column(columnName = "group_id")
  @SerializedName("group_id")
  private String groupId;

  /**
   * 用户在群中的名称
   */
  @Column(columnName = "user_group_name")
  @SerializedName("user_group_name")
  private String userGroupName;

  /**
   * 用户管理级别：普通成员:0 管理员 ：5 超级管理员（群主）：10 默认为 0
   */
  @Column(columnName = "admin_level")
  @SerializedName("admin_level")
  private int adminLevel;

  /**
   * 备注名称 默认是userGroupName
   */
  @Column(columnName = "memo_name")
  private String memoName;

  /**
   * 群成员头像
   */
  @SerializedName("user_avatar")
  private String avatar = "";
  /**
   * 会议成员类型，见 ConferenceMemberType
   */
  @NotDBColumn
  private int conferenceType;
  /**
   * 状态
   */
  @NotDBColumn
  private int conferenceStatus;
  /**
   * 静音状态
   */
  @NotDBColumn
  private String conferenceMuteStatus;
  /**
   * 显示群成员名称
   */
  @NotDBColumn
  private String showMemoAndGroupName;
  /**
   * In-memory flag only, not written to the table.
   */
  @NotDBColumn
  public boolean isSelect;

  public int getAdminLevel() {
    return adminLevel;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getCode() {
    return code;
  }

  public String getConferenceMuteStatus() {
    return conferenceMuteStatus;
  }

  public int getConferenceStatus() {
    return conferenceStatus;
  }

  public int getConferenceType() {
    return conferenceType;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getMemoName() {
    return memoName;
  }

  /**
   * Returns an empty string rather than null until setShowMemberListName has set the label.
   */
  public String getShowMemoAndGroupName() {
    if (showMemoAndGroupName == null) {
      return "";
    }
    return showMemoAndGroupName;
  }

  public String getUserGroupName() {
    return userGroupName;
  }

  public long get_id() {
    return _id;
  }

  /**
   * admin_level  普通成员:0 管理员 ：5 超级管理员（群主）：10
   */
  public void setAdminLevel(int adminLevel) {
    this.adminLevel = adminLevel;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setConferenceMuteStatus(String conferenceMuteStatus) {
    this.conferenceMuteStatus = conferenceMuteStatus;
  }

  public void setConferenceStatus(int conferenceStatus) {
    this.conferenceStatus = conferenceStatus;
  }

  /**
   * Maps a call-state string to a ConferenceMemberStatus constant. NO_ACTION is assigned first, so
   * null, unknown or differently-cased input stays 0. For example, "ACTIVE" gives 3, "RINGING"
   * gives 2, and "active" gives 0.
   */
  public void setConferenceStatus(String callstate) {
    conferenceStatus = ConferenceMemberStatus.CONFERENCE_STATUS_NO_ACTION;
    if ("RINGING".equals(callstate)){
      conferenceStatus = ConferenceMemberStatus.CONFERENCE_STATUS_JOINNING;
    } else if ("ACTIVE".equals(callstate)) {
      conferenceStatus = ConferenceMemberStatus.CONFERENCE_STATUS_JOINED;
    } else if ("HANGUP".equals(callstate) || "INACTIVE".equals(callstate)) {
      conferenceStatus = ConferenceMemberStatus.CONFERENCE_STATUS_NO_ACTION;
    } else if ("READY_TO_JOIN".equals(callstate)) {
      conferenceStatus = ConferenceMemberStatus.CONFERENCE_STATUS_READY_TO_JOIN;
    }
  }

  public void setConferenceType(int conferenceType) {
    this.conferenceType = conferenceType;
  }

  /**
   * 补充备注
   */
  public void setEnsureMemoName() {
    // isEmpty treats null and "" alike. If userGroupName is also null, memoName stays null.
    if (StringUtils.isEmpty(memoName)) {
      memoName = userGroupName;
    }
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setMemoName(String memoName) {
    this.memoName = memoName;
  }

  /**
   * 显示群成员名称 有备注显示  备注（群名称）  无备注显示群名称
   */
  public void setShowMemberListName() {
    // With no memo, or a memo equal to the group nickname, only the nickname is shown, which
    // avoids a duplicated "Alice(Alice)". For example, memo "Al" with nickname "Alice" gives
    // "Al(Alice)".
    if (StringUtils.isEmpty(memoName) || memoName.equals(userGroupName)) {
      showMemoAndGroupName = userGroupName;
      return;
    }
    showMemoAndGroupName = memoName + "(" + userGroupName + ")";
  }

  public void setUserGroupName(String userGroupName) {
    this.userGroupName = userGroupName;
  }

  public void set_id(long _id) {
    this._id = _id;
  }

  public static class GroupIdAndCode {

    private String groupId;

    private String code;

    /**
     * Null input is logged and yields null. Otherwise the group id and code are joined with an
     * underscore, so "g1" and "c9" give "g1_c9".
     */
    public static String getGroupIdAndCodeString(GroupIdAndCode groupIdAndCode) {
      if (groupIdAndCode == null) {
        LogUtils.e("GroupIdAndCode", "getGroupIdAndCode groupIdAndCode is null>error!");
        return null;
      }
      return groupIdAndCode.getGroupId() + "_" + groupIdAndCode.getCode();
    }

    /**
     * Produces the same format as the object overload, so keys built either way match, but this
     * overload has no null check.
     */
    public static String getGroupIdAndCodeString(String groupId, String code) {
      return groupId + "_" + code;
    }

    public String getCode() {
      return code;
    }

    public String getGroupId() {
      return groupId;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public void setGroupId(String groupId) {
      this.groupId = groupId;
    }
  }

  public class ConferenceMemberType {

    public static final int CONFERENCE_MEMBER_TYPE_M = 0;

    public static final int CONFERENCE_MEMBER_TYPE_ADD = 1;

  }

  /**
   * Values run from 0 to 3 in call progress order and are set from call-state strings by
   * setConferenceStatus(String).
   */
  public class ConferenceMemberStatus {

    public static final int CONFERENCE_STATUS_NO_ACTION = 0;

    public static final int CONFERENCE_STATUS_READY_TO_JOIN = 1;

    public static final int CONFERENCE_STATUS_JOINNING = 2;

    public static final int CONFERENCE_STATUS_JOINED = 3;

  }

}
