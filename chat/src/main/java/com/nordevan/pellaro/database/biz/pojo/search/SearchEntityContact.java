/*
 * Contact hit in full-text search, carrying username, memo name, department, email and relation
 * flags. The display text is derived rather than stored: getTitle and getShowName choose between
 * the memo name and the username, and getContent returns the department name instead of the base
 * content field. KEY_USERNAME and KEY_MEMONAME key the base class's render map by which name
 * matched.
 */
package com.nordevan.pellaro.database.biz.pojo.search;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.fts.entity.ExpandRange;

import org.apache.commons.lang3.StringUtils;

/**
 * 联系人搜索实体
 */
public class SearchEntityContact extends BaseSearchEntity {

	private static final long serialVersionUID = -4957900186015688893L;

	/**
	 * Keys passed to addBaseSortData that record whether the match came from the username or from
	 * the memo name.
	 */
	public static final int KEY_USERNAME = 1;//联系人姓名
	public static final int KEY_MEMONAME = 2;//联系人备注名

	// subType：标识“部门名SELF”是够存在(0:不存在，1：存在)，content：部门名，title:联系人用户名的部分
	private String username;
	private String memoname;
	private String ability;
	private String email;
	private int is_robot;
	private String deptName;
	private int friendship;
	/**
	 * 1:标识在tb_recent_msg存在，0：不存在
	 */
	private int isExistInRecentMsgTable;

	//联系人的部门在权限表中对应的记录，应对一个用户同时归属多个部门的情况；
	private ExpandRange expandRange;

	public String getAbility() {
		return ability;
	}

	/**
	 * Shows the department name in place of the base content. setContent still writes the
	 * inherited field, but this getter never reads it.
	 */
	@Override
	public String getContent() {
		return deptName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getEmail() {
		return email;
	}

	public ExpandRange getExpandRange() {
		return expandRange;
	}

	public int getFriendship() {
		return friendship;
	}

	public int getIsExistInRecentMsgTable() {
		return isExistInRecentMsgTable;
	}

	public int getIs_robot() {
		return is_robot;
	}

	public String getMemoname() {
		return memoname;
	}

	public String getSelfName(Context context){
		return username + "(" + context.getResources()
				.getString(R.string.myself) +  ")";
	}

	/**
	 * Prefers a non-empty memo name, so memo "Boss" with user "Li" gives "Boss". A null or empty
	 * memo name falls back to the username.
	 */
	public String getShowName() {
		return !StringUtils.isEmpty(memoname)? memoname: username;
	}

	@Override
	public String getTitle() {
		// With a memo name both names are shown, so memo "Boss" with user "Li" gives "Boss(Li)".
		// Without one, only the username is shown. TextUtils and StringUtils both treat null and
		// "" as empty, so this agrees with hasMemoname.
		return TextUtils.isEmpty(memoname) ? username : memoname + "(" + username + ")";
	}

	public String getUsername() {
		return username;
	}

	public boolean hasMemoname(){
		return !StringUtils.isEmpty(memoname);
	}

	public void setAbility(String ability) {
		this.ability = ability;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExpandRange(ExpandRange expandRange) {
		this.expandRange = expandRange;
	}

	public void setFriendship(int friendship) {
		this.friendship = friendship;
	}

	public void setIsExistInRecentMsgTable(int isExistInRecentMsgTable) {
		this.isExistInRecentMsgTable = isExistInRecentMsgTable;
	}

	public void setIs_robot(int is_robot) {
		this.is_robot = is_robot;
	}

	public void setMemoname(String memoname) {
		this.memoname = memoname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
