/*
 * Subclasses the impl GroupNameBiz under the group package, adding no members.
 */
package com.nordevan.pellaro.database.biz.group;

public class GroupNameBiz extends com.nordevan.pellaro.database.biz.impl.GroupNameBiz {
}
