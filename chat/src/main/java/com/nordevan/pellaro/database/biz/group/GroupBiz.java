/*
 * Subclasses the impl GroupBiz under the group package, adding no members.
 */
package com.nordevan.pellaro.database.biz.group;

public class GroupBiz extends com.nordevan.pellaro.database.biz.impl.GroupBiz {
}
