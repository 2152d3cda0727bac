/*
 * Message hit in full-text search for one chat room, grouping the matched messages with their
 * newest time and the room's recent-chat time. The one-argument constructor stores the room id in
 * the inherited code field, and that field is what locates the hit.
 */
package com.nordevan.pellaro.database.biz.pojo.search;

import com.nordevan.pellaro.database.fts.entity.TfsMsg;

import java.util.List;

/**
 * 消息
 */
public class SearchEntityMsg extends BaseSearchEntity {

	/**
	 * Stays null until setTfsMsgList is called, because no empty list is created by default.
	 */
	private List<TfsMsg> tfsMsgList;// 联系人关联的所有聊天消息
	private long newestTfsMsgTime;// 聊天消息中的最新时间
	private long recentMsgTime; // 最近聊天的时间
	private int groupGenre;

	private int chatroomType;

	public SearchEntityMsg() {
	}

	/**
	 * Puts chatroomId into code. The no-argument constructor instead leaves code null until
	 * setCode is called.
	 */
	public SearchEntityMsg(String chatroomId) {
		super();
		this.code = chatroomId;
	}

	public int getChatroomType() {
		return chatroomType;
	}

	public int getGroupGenre() {
		return groupGenre;
	}

	public long getNewestTfsMsgTime() {
		return newestTfsMsgTime;
	}

	public long getRecentMsgTime() {
		return recentMsgTime;
	}

	public List<TfsMsg> getTfsMsgList() {
		return tfsMsgList;
	}

	public void setChatroomType(int chatroomType) {
		this.chatroomType = chatroomType;
	}

	public void setGroupGenre(int groupGenre) {
		this.groupGenre = groupGenre;
	}

	public void setNewestTfsMsgTime(long newestTfsMsgTime) {
		this.newestTfsMsgTime = newestTfsMsgTime;
	}

	public void setRecentMsgTime(long recentMsgTime) {
		this.recentMsgTime = recentMsgTime;
	}

	public void setTfsMsgList(List<TfsMsg> tfsMsgList) {
		this.tfsMsgList = tfsMsgList;
	}

}
