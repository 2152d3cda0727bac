package com.nordevan.pellaro.database;

/**
 * The DAO / biz objects under this name: see {@link DatabaseManager} (getDao, getBiz, get).
 */
public class DaoManager extends DatabaseManager {
}
