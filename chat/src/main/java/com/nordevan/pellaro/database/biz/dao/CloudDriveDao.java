/*
 * Subclasses the impl CloudDriveDao under the dao package, adding no members.
 */
package com.nordevan.pellaro.database.biz.dao;

public class CloudDriveDao extends com.nordevan.pellaro.database.biz.impl.CloudDriveDao {
}
