package com.telnevio.weldefen.main.db;

import com.telnevio.core.utils.Logger;
import android.database.sqlite.SQLiteDatabase;

import orm.database.core.callback.OrmUpgradeListener;

/**
 * Receives the ORM library's create and upgrade notifications for the database that DbManager
 * opens. Both handlers only log, so a version change migrates no tables here, and the owning
 * DbManager is kept from construction.
 */
class DbOpenCallback implements OrmUpgradeListener {

    final DbManager manager;

    DbOpenCallback(DbManager manager) {
        this.manager = manager;
    }

    // 数据库创建成功
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("DBManager", "数据库创建成功");
    }

    // 数据库版本更新时回调
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DBManager", "数据库版本更新 oldVersion->" + oldVersion + ",newVersion->" + newVersion);
    }

}
