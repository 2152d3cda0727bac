package com.nordevan.pellaro.database.dao.biz;

/**
 * The departments under this package's name: see {@link com.nordevan.pellaro.database.dao.impl.DepartmentDao}.
 */
public class DepartmentDao extends com.nordevan.pellaro.database.dao.impl.DepartmentDao {
}
