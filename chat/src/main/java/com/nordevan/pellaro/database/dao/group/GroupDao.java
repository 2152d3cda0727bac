package com.nordevan.pellaro.database.dao.group;

/**
 * The groups under this package's name: see {@link com.nordevan.pellaro.database.dao.impl.GroupDao}.
 */
public class GroupDao extends com.nordevan.pellaro.database.dao.impl.GroupDao {
}
