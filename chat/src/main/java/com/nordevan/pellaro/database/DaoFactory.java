/*
 * An empty subclass that exposes DatabaseManager's static DAO and database helpers under this
 * name.
 */
package com.nordevan.pellaro.database;

public class DaoFactory extends DatabaseManager {
}
