/*
 * Subclasses the impl GroupNameBiz under the chat package, adding no members.
 */
package com.nordevan.pellaro.database.biz.chat;

public class GroupNameBiz extends com.nordevan.pellaro.database.biz.impl.GroupNameBiz {
}
