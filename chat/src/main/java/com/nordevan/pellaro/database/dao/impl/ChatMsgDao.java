package com.nordevan.pellaro.database.dao.impl;

/**
 * Row access to the chat messages: see {@link com.nordevan.pellaro.database.biz.impl.ChatMsgBiz}
 * (updateChatMsg(isTroop, remoteCode, msg) rewrites a stored message).
 */
public class ChatMsgDao extends com.nordevan.pellaro.database.biz.impl.ChatMsgBiz {
}
