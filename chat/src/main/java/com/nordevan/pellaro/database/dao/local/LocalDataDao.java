/*
 * Exposes the impl LocalDataDao under this package and adds no members.
 */
package com.nordevan.pellaro.database.dao.local;

public class LocalDataDao extends com.nordevan.pellaro.database.dao.impl.LocalDataDao {
}
