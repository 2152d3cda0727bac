/*
 * Exposes the impl ChatMsgBiz under this package without adding members.
 */
package com.nordevan.pellaro.database.biz.msg;

public class ChatMsgBiz extends com.nordevan.pellaro.database.biz.impl.ChatMsgBiz {
}
