/*
 * Gives Biz classes a log tag taken from their runtime class name, and a database lookup that goes
 * through DbManager on every call.
 */
package com.telnevio.weldefen.main.db.biz.base;

import com.telnevio.weldefen.main.db.DbManager;

import orm.database.core.OrmDatabase;

/**
 * <p>Biz基类</p>
 */

public class BaseBiz {

    public String simpleName = this.getClass().getSimpleName();

    public OrmDatabase getDatabase() {
        return DbManager.getInstance().getDatabase();
    }

}
