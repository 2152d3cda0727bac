package com.nordevan.pellaro.database.biz.group;

/**
 * Group records under this package's name: see {@link com.nordevan.pellaro.database.biz.impl.GroupBiz}.
 */
public class GroupBiz extends com.nordevan.pellaro.database.biz.impl.GroupBiz {
}
