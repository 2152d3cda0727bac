package com.nordevan.pellaro.database.biz.dao;

/**
 * Cloud drive files under this package's name: see {@link com.nordevan.pellaro.database.biz.impl.CloudDriveDao}.
 */
public class CloudDriveDao extends com.nordevan.pellaro.database.biz.impl.CloudDriveDao {
}
