package com.nordevan.pellaro.database.dao.local;

/**
 * The local users under this package's name: see {@link com.nordevan.pellaro.database.dao.impl.LocalDataDao}.
 */
public class LocalDataDao extends com.nordevan.pellaro.database.dao.impl.LocalDataDao {
}
