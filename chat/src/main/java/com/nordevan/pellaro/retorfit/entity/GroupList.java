/*
 * Wraps the group_list array of a response so that each group entry deserializes straight into a
 * RecentMsg. The list is null when the key is absent, and the class is Serializable with a fixed
 * version id.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取群列表数据
 *
 */
public class GroupList implements Serializable {
	private static final long serialVersionUID = -7665065377311480970L;

	/**
	 * 群列表
	 */
	@SerializedName("group_list")
	private List<RecentMsg> groupList;

	public List<RecentMsg> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<RecentMsg> groupList) {
		this.groupList = groupList;
	}
}
