package com.nordevan.pellaro.database.biz.group;

/**
 * The conversation list under this package's name: see {@link com.nordevan.pellaro.database.biz.impl.GroupNameBiz}.
 */
public class GroupNameBiz extends com.nordevan.pellaro.database.biz.impl.GroupNameBiz {
}
