/*
 * Owns the process-wide ORM database handle and opens one SQLite file per account code and
 * environment under the app storage "databases" folder. getInstance compares the file name the
 * current account would use with the one the live instance opened. When they differ, or when there
 * is no instance or no name, it closes the old handle and builds a new one. Biz and DAO classes go
 * through getInstance on every call, so an account switch takes effect on their next query.
 */
package com.telnevio.weldefen.main.db;

import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.FileUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;

import java.io.File;

import orm.database.core.OrmConfig;
import orm.database.core.OrmDatabase;
import orm.database.core.OrmFactory;

/**
 * 低级数据库管理类(单例)
 *
 */

public class DbManager {

    private static DbManager instance = null;

    private String databaseFileName = null;
    private OrmDatabase database = null;

    /**
     * 获取数据文件夹
     *
     * @return 数据文件夹
     */
    public static File getDbDirectory() {

        File baseDir = FileUtils.getAppStorageDir(BaseApplication.getInstance());

        // The child keeps its leading separator; File resolves it under baseDir, which gives
        // baseDir/databases.
        File dbDir = new File(baseDir, File.separator + "databases");
        if (!dbDir.exists()) {
            // The mkdirs result is not checked; if the folder still does not exist, getDbDirPath
            // returns null.
            dbDir.mkdirs();
        }

        return dbDir;
    }

    /**
     * 单例
     *
     * @return DbManager
     */
    public static DbManager getInstance() {

        // An instance whose constructor returned early has a null name, so every call rebuilds it
        // until an account code is available.
        boolean createNew = (instance == null || instance.databaseFileName == null);
        if (!createNew) {
            // 如果已存在实例，则检测数据库名字是否相同，不相同则先关闭，再重新创建实例
            createNew = !instance.databaseFileName.equals(buildDatabaseFileName());
        }

        // 如果实例为空或者数据库名字不一致，则重新创建
        if (createNew) {
            if (instance != null) {
                // close also resets the static instance to null, and that is what lets the null
                // check below create the replacement.
                instance.close();
            }

            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }

        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    private static String buildDatabaseFileName() {
        String code = AccountMemory.getInstance().getCode();

        // With no code there is no file name, and the constructor then leaves the database null.
        if (TextUtils.isEmpty(code)) {
            Logger.debug("DBManager", "code为空");
            return null;
        }

        // Gives "weldefen_<code>_<env>_.db", e.g. code 1001 becomes "weldefen_1001_<env>_.db".
        return "weldefen" + "_" + code + "_" + DebugConfig.getEnv() + "_.db";
    }

    private static String getDbDirPath() {
        String databaseDirPath = null;

        File dir = getDbDirectory();
        if (dir != null && dir.exists()) {
            databaseDirPath = dir.getAbsolutePath();
        }

        return databaseDirPath;
    }

    private DbManager() {
        String dbDirPath = getDbDirPath();
        databaseFileName = buildDatabaseFileName();

        Logger.debug("DBManager", "动态组建数据库名字 dbDirPath=" + dbDirPath + ",mDatabaseFileName=" + databaseFileName);
        // After this early return, getDatabase returns null for this instance.
        if (TextUtils.isEmpty(dbDirPath) || TextUtils.isEmpty(databaseFileName)) {
            Logger.debug("DBManager", "数据库路径或者数据库名为空 dbDirPath->" + dbDirPath + ",mDatabaseFileName->" + databaseFileName);
            return;
        }

        OrmConfig config =
                new OrmConfig(BaseApplication.getInstance(), dbDirPath, databaseFileName);
        config.setVersion(1); // 数据库版本号，版本号变化时回调callback
        config.setUpgradeListener(new DbOpenCallback(this));
        database = OrmFactory.create(config);
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }

        // Clearing the singleton means the next getInstance opens a fresh database, even for the
        // same account.
        instance = null;
    }

    public OrmDatabase getDatabase() {
        return database;
    }

}
