package com.nordevan.pellaro.database.biz.chat;

/**
 * The conversation list under this package's name: see {@link com.nordevan.pellaro.database.biz.impl.GroupNameBiz}.
 */
public class GroupNameBiz extends com.nordevan.pellaro.database.biz.impl.GroupNameBiz {
}
