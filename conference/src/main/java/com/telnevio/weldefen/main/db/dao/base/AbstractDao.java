/*
 * Base class for DAOs that wraps the ORM insert, update, exists and raw SQL calls. It resolves the
 * database through DbManager.getInstance on each call, so the current account's file is always
 * used. checkParamsEmpty lets subclasses reject missing arguments before touching the database.
 */
package com.telnevio.weldefen.main.db.dao.base;

import android.text.TextUtils;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.db.DbManager;

import orm.database.core.OrmDatabase;

/**
 * <p>DAO基类</p>
 */

public abstract class AbstractDao implements DaoMarker {

    public String simpleName = this.getClass().getSimpleName();

    /**
     * Returns null when DbManager could not build a folder path or file name.
     */
    private OrmDatabase getDatabase() {
        return DbManager.getInstance().getDatabase();
    }

    public <T> long insertRow(T entity) {
        return getDatabase().insert(entity);
    }

    public void execSql(String sql, String[] bindArgs) {
        getDatabase().execSQL(sql, bindArgs);
    }

    public boolean existsInTable(Class<?> clazz, String pkValue) {
        return getDatabase().exists(clazz, pkValue);
    }

    /**
     * 检查参数是否为空，支持基本类型和String等逻辑控制，Entity复合类型为空检测请扩充
     */
    public boolean checkParamsEmpty(Object... objects) {
        boolean paramsEmpty = false;

        // A null varargs array counts as empty.
        if (objects == null) {
            return true;
        }

        // Stops at the first null or empty String, and counts any other non-null object as
        // present. Example: ("a", "", x) returns true at the second item.
        for (Object obj : objects) {
            if (obj == null) {
                paramsEmpty = true;
                break;
            }

            if (obj instanceof String) {
                paramsEmpty = TextUtils.isEmpty((String) obj);
                if (paramsEmpty) {
                    break;
                }
            }
        }

        if (paramsEmpty) {
            Logger.debug(simpleName, "checkParamsEmpty 必要的参数为空>error!");
        }

        return paramsEmpty;
    }

    public <T> void updateRow(T entity) {
        getDatabase().update(entity);
    }
}
