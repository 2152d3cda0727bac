/*
 * Exposes the impl GroupDao under this package and adds no members.
 */
package com.nordevan.pellaro.database.dao.group;

public class GroupDao extends com.nordevan.pellaro.database.dao.impl.GroupDao {
}
