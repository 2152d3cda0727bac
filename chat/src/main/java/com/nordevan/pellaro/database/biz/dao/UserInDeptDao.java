package com.nordevan.pellaro.database.biz.dao;

/**
 * Department members under this package's name: see {@link com.nordevan.pellaro.database.biz.impl.UserInDeptDao}.
 */
public class UserInDeptDao extends com.nordevan.pellaro.database.biz.impl.UserInDeptDao {
}
