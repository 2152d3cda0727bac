package com.nordevan.pellaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * The signed-in account's SQLite database (one file per account: "pellaro_&lt;user code&gt;.db"). Creating and
 * upgrading it makes each annotated table of {@link DatabaseManager#TABLE_CLASSES} (missing tables and columns are
 * added), plus the chat message and search index tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static DatabaseHelper sInstance;

    private final String userCode;
    private final Context context;

    private DatabaseHelper(Context context, String userCode) {
        super(context, databaseName(userCode), null, DatabaseManager.DB_VERSION);
        this.userCode = userCode;
        this.context = context;
    }

    public static String databaseName(String userCode) {
        return "pellaro_" + (TextUtils.isEmpty(userCode) ? "default" : userCode.replaceAll("[^A-Za-z0-9_.-]", "_")) + ".db";
    }

    private static String currentUser() {
        String code = null;
        try {
            code = SessionConfig.getUserCode();
        } catch (Exception e) {
            code = null;
        }
        return code == null ? "" : code;
    }

    /** The helper of the account signed in now (a new one when the account changed). */
    public static synchronized DatabaseHelper getInstance() {
        String user = currentUser();
        Context context = VanishApplication.getAppContext();
        if (sInstance == null || !sInstance.userCode.equals(user) || sInstance.context != context) {
            if (sInstance != null) {
                try {
                    sInstance.close();
                } catch (Exception e) {
                    LogUtils.log(TAG, "close: " + e);
                }
                DatabaseManager.onDatabaseChanged();
            }
            sInstance = new DatabaseHelper(context, user);
        }
        return sInstance;
    }

    public String getUserCode() {
        return userCode;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseManager.createTables(db);
        // a new database holds current data: no update needed
        DatabaseManager.recordVersion(null, databaseName(userCode));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.log(TAG, "upgrade " + oldVersion + " -> " + newVersion);
        DatabaseManager.createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseManager.createTables(db);
    }

    /** Deletes every row of every table of this account (logout / clear data). */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : DatabaseManager.tableNames(db)) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        DatabaseManager.onDatabaseChanged();
    }
}
