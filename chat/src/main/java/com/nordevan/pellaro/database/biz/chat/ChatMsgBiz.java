/*
 * Subclasses the impl ChatMsgBiz under the chat package, adding no members.
 */
package com.nordevan.pellaro.database.biz.chat;

public class ChatMsgBiz extends com.nordevan.pellaro.database.biz.impl.ChatMsgBiz {
}
