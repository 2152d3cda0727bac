/*
 * Subclasses the impl UserInDeptDao under the dao package, adding no members.
 */
package com.nordevan.pellaro.database.biz.dao;

public class UserInDeptDao extends com.nordevan.pellaro.database.biz.impl.UserInDeptDao {
}
