package com.nordevan.pellaro.database.biz.chat;

/**
 * The chat messages under this package's name: see {@link com.nordevan.pellaro.database.biz.impl.ChatMsgBiz}.
 */
public class ChatMsgBiz extends com.nordevan.pellaro.database.biz.impl.ChatMsgBiz {
}
