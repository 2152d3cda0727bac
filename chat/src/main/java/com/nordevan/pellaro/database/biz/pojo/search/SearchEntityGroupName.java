/*
 * Group-name hit in full-text search, carrying group type, genre, a recent-message flag and the
 * group's permission record. getTitle returns groupName, so the inherited title field is not what
 * gets displayed.
 */
package com.nordevan.pellaro.database.biz.pojo.search;

import com.nordevan.pellaro.database.fts.entity.ExpandRange;

/**
 * 群名
 */
public class SearchEntityGroupName extends BaseSearchEntity {

	/**
	 * Key for addBaseSortData. Its value matches SearchEntityContact.KEY_USERNAME, so a key only
	 * has meaning within one entity type.
	 */
	public static final int KEY_GROUP_NAME = 1;

	private String groupName;
	private int groupType;
	/**
	 * 1:标识在tb_recent_msg存在，0：不存在
	 */
	private int isExistInRecentMsgTable;
	private int groupGenre;

	//群对应的权限表记录
	private ExpandRange expandRange;

	public ExpandRange getExpandRange() {
		return expandRange;
	}

	public int getGroupGenre() {
		return groupGenre;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public int getIsExistInRecentMsgTable() {
		return isExistInRecentMsgTable;
	}

	@Override
	public String getTitle() {
		// Returns groupName even if setTitle was called, because the inherited title field is
		// bypassed.
		return this.groupName;
	}

	public void setExpandRange(ExpandRange expandRange) {
		this.expandRange = expandRange;
	}

	public void setGroupGenre(int groupGenre) {
		this.groupGenre = groupGenre;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setIsExistInRecentMsgTable(int isExistInRecentMsgTable) {
		this.isExistInRecentMsgTable = isExistInRecentMsgTable;
	}

}
