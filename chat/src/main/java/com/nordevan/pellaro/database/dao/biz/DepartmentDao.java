/*
 * Exposes the impl DepartmentDao under this package, adding nothing.
 */
package com.nordevan.pellaro.database.dao.biz;

public class DepartmentDao extends com.nordevan.pellaro.database.dao.impl.DepartmentDao {
}
