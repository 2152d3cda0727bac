/*
 * Turns entity objects into rows of the signed-in account's SQLite database and back, and runs
 * generic insert, query, update, delete and count calls on them. tableInfo reflects over a class
 * once and caches a TableInfo. createTable, toValues, fromCursor and every generic operation read
 * that cached mapping. Each database access goes through getDatabase, which asks DatabaseHelper
 * for the current account's helper, so the same calls follow an account switch. Schema versions
 * are kept in SharedPreferences, one entry per database file name, and set by recordVersion from
 * both DatabaseHelper.onCreate and upgrade.
 */
package com.nordevan.pellaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.dao.domain.ArchiveChatMsg;
import com.nordevan.pellaro.database.dao.domain.CalendarEvent;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.domain.MsgRecord;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.database.dao.domain.SecretKey;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.database.dao.domain.category.GroupCategory;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudDriveInfo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileDownload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileUpload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudGroupFileRelate;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudUserFileRelate;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.database.dao.domain.email.EmailSendTempRecord;
import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;
import com.nordevan.pellaro.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

/**
 * The app's local database: hands out the DAO / biz objects ({@link #getDao(Class)}, {@link #getBiz(Class)}, one
 * instance each) and maps the annotated entity classes (cn.ittiger @Table / @Column / @PrimaryKey / @NotDBColumn)
 * onto tables of the signed-in account's database, read by reflection. A field without annotation is a column of
 * its own name (simple types only); @NotDBColumn fields and transient fields without @Column are not stored; a
 * @Column of a complex type is stored as JSON. Values always go in as bound arguments.
 * <p>
 * {@link #DB_VERSION} is the schema version; {@link #getStoredVersion(Context)} is the version the account's data
 * was last upgraded to, so the update screen can tell whether {@link #upgrade(Context)} is due.
 */
public class DatabaseManager {

    private static final String TAG = "DatabaseManager";

    /** Schema version of this build. */
    public static final int DB_VERSION = 3;

    /**
     * The SharedPreferences file whose int entries are keyed by database file name, each holding
     * the DB_VERSION last recorded for that database.
     */
    private static final String PREFS = "db_version";

    /** The chat messages of all rooms (the message itself as JSON). */
    public static final String TABLE_CHAT_MSG = "tb_chat_msg";
    /** Full-text index of the searchable chat messages. */
    public static final String TABLE_FTS_MSG = "tb_fts_msg";
    /** Free key/value records (newest invite, local flags…). */
    public static final String TABLE_KEY_VALUE = "tb_key_value";

    /**
     * Every fixed statement uses IF NOT EXISTS, so createTables can run on each create, upgrade,
     * downgrade and explicit upgrade. These tables are never widened, so a column added here only
     * appears in databases created afterwards.
     */
    private static final String SQL_CHAT_MSG = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_MSG + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, is_group INTEGER, remote_code TEXT, "
            + "time INTEGER, type TEXT, scode TEXT, unread INTEGER DEFAULT 0, json TEXT)";
    /**
     * A composite index: is_group and remote_code select one room, and the trailing time column
     * serves ordering or ranges within it.
     */
    private static final String SQL_CHAT_MSG_INDEX = "CREATE INDEX IF NOT EXISTS idx_chat_msg_room ON " + TABLE_CHAT_MSG
            + " (is_group, remote_code, time)";
    /**
     * Created as an ordinary table keyed by msg_id, so it holds one row per message id.
     */
    private static final String SQL_FTS_MSG = "CREATE TABLE IF NOT EXISTS " + TABLE_FTS_MSG + " ("
            + "msg_id TEXT PRIMARY KEY, is_group INTEGER, remote_code TEXT, show_name TEXT, scode TEXT, sname TEXT, "
            + "content TEXT, time INTEGER)";
    /**
     * k is the primary key, so putValue's CONFLICT_REPLACE overwrites the earlier value of the
     * same key.
     */
    private static final String SQL_KEY_VALUE = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_VALUE + " ("
            + "k TEXT PRIMARY KEY, v TEXT)";

    /** The annotated entity classes that have a table. */
    public static final Class<?>[] TABLE_CLASSES = {
            User.class, Group.class, RecentMsg.class, MsgRecord.class, Invite.class, Department.class,
            UserDeptRelate.class, GroupUserRelate.class, SecretKey.class, CalendarEvent.class, ArchiveChatMsg.class,
            MyStatus.class, ChatBackGround.class, GroupCategory.class, CloudFile.class, CloudFileUpload.class,
            CloudFileDownload.class, CloudGroupFileRelate.class, CloudUserFileRelate.class, CloudDriveInfo.class,
            EmailSendTempRecord.class, EmailFolderInfo.class, EmailInfo.class
    };
    /** Entity classes of other modules, found by name when present. */
    private static final String[] OPTIONAL_TABLE_CLASSES = {
            "com.tordenor.database.dao.domain.ScannerDocument"
    };

    /**
     * Guarded by getDao's class lock. It holds one object per requested class for the life of the
     * process and is never cleared, not even across account switches.
     */
    private static final Map<Class<?>, Object> sInstances = new HashMap<>();
    /**
     * Filled by tableInfo and never invalidated. The mapping depends only on the class, not on the
     * account.
     */
    private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<>();
    /**
     * One Gson shared by JSON columns, json_content snapshots, instance allocation and gson().
     */
    private static final Gson sGson = new Gson();

    // ------------------------------------------------------------------ DAO / biz objects

    /** The DAO of this class (one instance, made on first use). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getDao(Class<T> cls) {
        // Lookup and creation both happen under the class lock, so concurrent first calls still
        // create only one instance.
        Object dao = sInstances.get(cls);
        if (dao == null) {
            try {
                // The no-arg constructor may be private; setAccessible lets it be called anyway.
                Constructor<T> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                dao = c.newInstance();
            } catch (Exception e) {
                LogUtils.log(TAG, "getDao " + cls.getName() + ": " + e);
                // A failed construction is not cached, so the next call tries again, and callers
                // must handle null.
                return null;
            }
            sInstances.put(cls, dao);
        }
        return (T) dao;
    }

    /**
     * Shares the cache with getDao and get, so a class yields the same object whichever of the
     * three names is used.
     */
    public static <T> T getBiz(Class<T> cls) {
        return getDao(cls);
    }

    public static <T> T get(Class<T> cls) {
        return getDao(cls);
    }

    // ------------------------------------------------------------------ database and version

    public static SQLiteDatabase getDatabase() {
        // The helper is resolved on every call, so after an account switch this returns the new
        // account's database. getInstance closes the old helper, so an earlier handle should not
        // be kept across a switch.
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return DatabaseHelper.getInstance().getReadableDatabase();
    }

    /** Called when the account's database was swapped or cleared. */
    static synchronized void onDatabaseChanged() {
        // DAO objects keep no rows, so nothing else to drop.
    }

    private static SharedPreferences versionPrefs(Context context) {
        // A null context falls back to the application context, so static callers may pass null.
        Context c = context != null ? context : VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The schema version the signed-in account's data was last brought to; DB_VERSION when the account has no
     * database yet (a new database is made at the current version).
     */
    public static int getStoredVersion(Context context) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        // getInstance may replace the helper here if the account changed, so the name is always
        // that of the signed-in account.
        String name = DatabaseHelper.databaseName(DatabaseHelper.getInstance().getUserCode());
        // A missing file means DatabaseHelper.onCreate will build it at DB_VERSION and record that
        // itself, so no upgrade is reported.
        if (!c.getDatabasePath(name).exists()) {
            return DB_VERSION;
        }
        // An existing file with no recorded entry yields 0. For example 0 < 3, so isUpgradeNeeded
        // reports an upgrade as due.
        return versionPrefs(c).getInt(name, 0);
    }

    /** True when the account's stored data is older than this build's schema. */
    public static boolean isUpgradeNeeded(Context context) {
        return getStoredVersion(context) < DB_VERSION;
    }

    /** Brings the account's database to DB_VERSION (adds missing tables and columns) and records it. */
    public static void upgrade(Context context) {
        // Opening the writable database may already run onCreate or onUpgrade, which call
        // createTables. The second pass then finds every table and column present and changes
        // nothing.
        SQLiteDatabase db = getDatabase();
        createTables(db);
        // The version is recorded last, so if createTables throws, the old version stays stored
        // and the upgrade is offered again.
        markUpgraded(context);
    }

    /**
     * Records DB_VERSION for the current account without creating or altering any table.
     */
    public static void markUpgraded(Context context) {
        recordVersion(context, DatabaseHelper.databaseName(DatabaseHelper.getInstance().getUserCode()));
    }

    /** Records that the named database holds DB_VERSION data. */
    static void recordVersion(Context context, String databaseName) {
        // apply writes to disk in the background, but later reads through the same preferences see
        // the new value at once.
        versionPrefs(context).edit().putInt(databaseName, DB_VERSION).apply();
    }

    static void createTables(SQLiteDatabase db) {
        // Order is entity tables, then optional module tables, then the four fixed statements. An
        // exception from any entity table propagates and stops every later step.
        for (Class<?> cls : TABLE_CLASSES) {
            createTable(db, cls);
        }
        for (String name : OPTIONAL_TABLE_CLASSES) {
            try {
                // Only ClassNotFoundException is caught; errors raised by createTable itself still
                // reach the caller.
                createTable(db, Class.forName(name));
            } catch (ClassNotFoundException e) {
                // module not present
            }
        }
        db.execSQL(SQL_CHAT_MSG);
        db.execSQL(SQL_CHAT_MSG_INDEX);
        db.execSQL(SQL_FTS_MSG);
        db.execSQL(SQL_KEY_VALUE);
    }

    /** Names of all tables of the database (sqlite's own left out). */
    static List<String> tableNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // Only objects of type table are listed, so indexes are skipped. Names matching sqlite_%
        // (such as sqlite_sequence, which holds AUTOINCREMENT counters) and android_metadata are
        // left out, so deleting every listed table keeps those counters.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /** Creates the class's table, or adds the columns it lacks. */
    public static void createTable(SQLiteDatabase db, Class<?> cls) {
        // The table name and columns come from the cached annotation mapping.
        TableInfo info = tableInfo(cls);
        Set<String> existing = new LinkedHashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + info.name + ")", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        // An empty set means the table does not exist. A new table gets every mapped column, with
        // the primary key first because tableInfo stores it at index 0.
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name).append(" (");
            boolean first = true;
            for (ColumnInfo col : info.columns) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(col.name).append(' ').append(col.sqlType);
                if (col.primaryKey) {
                    sql.append(" PRIMARY KEY");
                    if (col.autoGenerate) {
                        sql.append(" AUTOINCREMENT");
                    }
                }
            }
            sql.append(')');
            db.execSQL(sql.toString());
        } else {
            // Existing tables only gain columns. Unmapped columns stay, types of present columns
            // are unchanged, and a column added here carries only its type, never PRIMARY KEY.
            for (ColumnInfo col : info.columns) {
                if (!existing.contains(col.name)) {
                    db.execSQL("ALTER TABLE " + info.name + " ADD COLUMN " + col.name + " " + col.sqlType);
                }
            }
        }
    }

    // ------------------------------------------------------------------ mapping

    /** Table of one entity class: its name and columns. */
    public static class TableInfo {
        public String name;
        /**
         * The primary key comes first, then the other columns in the order reflection reports
         * them, subclass fields before superclass fields.
         */
        public List<ColumnInfo> columns = new ArrayList<>();
        public ColumnInfo primaryKey;
        /**
         * The field that makes fromCursor start from the stored JSON snapshot before applying
         * column values.
         */
        public ColumnInfo jsonColumn;

        /**
         * A linear, case-sensitive search by column name; null for unmapped names, which
         * columnValues uses to drop unknown keys.
         */
        public ColumnInfo column(String name) {
            for (ColumnInfo c : columns) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }
    }

    public static class ColumnInfo {
        public String name;
        public Field field;
        /**
         * One of TEXT, INTEGER, REAL or BLOB.
         */
        public String sqlType;
        public boolean primaryKey;
        public boolean autoGenerate;
        /**
         * True when the field's type has no SQL mapping; the column is then TEXT holding Gson
         * output.
         */
        public boolean json;
    }

    /**
     * Computed once per class. The lock keeps two threads from building and caching separate
     * mappings.
     */
    public static synchronized TableInfo tableInfo(Class<?> cls) {
        TableInfo info = sTableInfos.get(cls);
        if (info != null) {
            return info;
        }
        info = new TableInfo();
        Table table = cls.getAnnotation(Table.class);
        info.name = table != null && !TextUtils.isEmpty(table.name()) ? table.name() : cls.getSimpleName();
        Set<String> names = new LinkedHashSet<>();
        // Walks up the hierarchy so inherited fields become columns too. It stops at Object or at
        // the first superclass from java. or android., whose fields are never mapped.
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            String kn = k.getName();
            if (kn.startsWith("java.") || kn.startsWith("android.")) {
                break;
            }
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Static, synthetic and @NotDBColumn fields never become columns, whatever other
                // annotations they carry.
                if (Modifier.isStatic(mod) || f.isSynthetic() || f.isAnnotationPresent(NotDBColumn.class)) {
                    continue;
                }
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                Column column = f.getAnnotation(Column.class);
                ColumnInfo col = new ColumnInfo();
                col.field = f;
                // @PrimaryKey takes precedence over @Column on the same field; an empty columnName
                // falls back to the field name.
                if (pk != null) {
                    col.name = TextUtils.isEmpty(pk.columnName()) ? f.getName() : pk.columnName();
                    col.primaryKey = true;
                    col.autoGenerate = pk.isAutoGenerate();
                } else if (column != null) {
                    col.name = TextUtils.isEmpty(column.columnName()) ? f.getName() : column.columnName();
                } else {
                    // Unannotated fields are mapped only when non-transient and of a simple type,
                    // so an unannotated List, for example, is skipped rather than stored as JSON.
                    if (Modifier.isTransient(mod) || sqlType(f.getType()) == null) {
                        continue;
                    }
                    col.name = f.getName();
                }
                // Column names are unique per table. The first field to claim a name wins, so a
                // subclass field shadows a superclass field with the same column name.
                if (!names.add(col.name)) {
                    continue;
                }
                String type = sqlType(f.getType());
                // Only annotated fields can get here without an SQL type, because unannotated
                // fields of complex types were skipped above.
                col.json = type == null;
                col.sqlType = type == null ? "TEXT" : type;
                // Forced to INTEGER whatever the Java type, because SQLite accepts AUTOINCREMENT
                // only on INTEGER PRIMARY KEY.
                if (col.autoGenerate) {
                    col.sqlType = "INTEGER";
                }
                // Lets toValues, fromCursor and insertOrReplace read and write private fields
                // later.
                f.setAccessible(true);
                if (col.primaryKey) {
                    info.primaryKey = col;
                    // Inserted at index 0 so the key is the first column in CREATE TABLE.
                    info.columns.add(0, col);
                } else {
                    info.columns.add(col);
                }
                // Name, String type and transient must all match. Unannotated transient fields
                // were skipped above, so this field also needs @Column. Being transient keeps Gson
                // from nesting the previous snapshot inside the new one.
                if ("json_content".equals(col.name) && f.getType() == String.class && Modifier.isTransient(mod)) {
                    info.jsonColumn = col;
                }
            }
        }
        sTableInfos.put(cls, info);
        return info;
    }

    /**
     * Maps only primitives, their wrappers, String and byte[]. null for anything else, including
     * enums, dates and collections, means JSON storage.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        // SQLite has no boolean type, so booleans are INTEGER columns; putValue writes them as 1
        // or 0.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** The entity's columns as values (an auto-generated key left out while unset). */
    public static ContentValues toValues(Object obj) {
        // json_content is refreshed before the fields are read, so the snapshot written with this
        // row matches the entity's current state.
        TableInfo info = tableInfo(obj.getClass());
        fillJsonContent(info, obj);
        ContentValues cv = new ContentValues();
        for (ColumnInfo col : info.columns) {
            Object v;
            try {
                v = col.field.get(obj);
            } catch (IllegalAccessException e) {
                // setAccessible in tableInfo normally prevents this; if it happens, only that
                // column is left out of the values.
                continue;
            }
            // An unset key (null, 0 or negative) is omitted so SQLite assigns a new row id. For
            // example id = 0 inserts a new row, while id = 42 replaces row 42.
            if (col.autoGenerate && (v == null || ((Number) v).longValue() <= 0)) {
                continue;
            }
            putValue(cv, col, v);
        }
        return cv;
    }

    /**
     * For a JSON column every value goes through Gson, even a String passed via columnValues,
     * which is then stored as a quoted JSON string.
     */
    private static void putValue(ContentValues cv, ColumnInfo col, Object v) {
        if (v == null) {
            // Null is written as SQL NULL, so saving an entity with a null field clears that
            // column.
            cv.putNull(col.name);
        } else if (col.json) {
            cv.put(col.name, sGson.toJson(v));
        } else if (v instanceof String) {
            cv.put(col.name, (String) v);
        } else if (v instanceof Boolean) {
            // true becomes 1 and false 0; readValue turns them back by testing != 0.
            cv.put(col.name, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            // Integer, Short and Byte all fit in an int.
            cv.put(col.name, ((Number) v).intValue());
        } else if (v instanceof Long) {
            cv.put(col.name, (Long) v);
        } else if (v instanceof Float || v instanceof Double) {
            // Float and Double are both stored as double.
            cv.put(col.name, ((Number) v).doubleValue());
        } else if (v instanceof Character) {
            cv.put(col.name, String.valueOf(v));
        } else if (v instanceof byte[]) {
            cv.put(col.name, (byte[]) v);
        } else {
            // For mapped fields every type has a branch above, so this is reached only through
            // columnValues with a value that does not match the column's field type.
            cv.put(col.name, String.valueOf(v));
        }
    }

    /** A json_content column keeps the whole entity as JSON (fields without a column too), written anew on each save. */
    private static void fillJsonContent(TableInfo info, Object obj) {
        if (info.jsonColumn == null) {
            return;
        }
        try {
            // A failure is only logged, and the column keeps whatever json_content held before.
            info.jsonColumn.field.set(obj, sGson.toJson(obj));
        } catch (Exception e) {
            LogUtils.log(TAG, "json_content of " + info.name + ": " + e);
        }
    }

    /** One entity from the cursor's current row. */
    public static <T> T fromCursor(Class<T> cls, Cursor cursor) {
        TableInfo info = tableInfo(cls);
        T obj = null;
        // With a snapshot, the entity is rebuilt from it first, which restores fields that have no
        // column. Column values then overwrite the mapped fields, so columns win where both exist.
        if (info.jsonColumn != null) {
            int idx = cursor.getColumnIndex(info.jsonColumn.name);
            if (idx >= 0 && !cursor.isNull(idx)) {
                try {
                    obj = sGson.fromJson(cursor.getString(idx), cls);
                } catch (Exception e) {
                    // An unparsable snapshot falls back to a fresh instance instead of failing the
                    // row.
                    obj = null;
                }
            }
        }
        if (obj == null) {
            obj = newInstance(cls);
            if (obj == null) {
                // Null when the class cannot be instantiated; query skips such rows.
                return null;
            }
        }
        for (ColumnInfo col : info.columns) {
            // A column absent from the cursor leaves the field at its snapshot or default value.
            int idx = cursor.getColumnIndex(col.name);
            if (idx < 0) {
                continue;
            }
            try {
                col.field.set(obj, readValue(cursor, idx, col));
            } catch (Exception e) {
                // A bad value in one column is logged, and the rest of the row still loads.
                LogUtils.log(TAG, "read " + info.name + "." + col.name + ": " + e);
            }
        }
        return obj;
    }

    private static Object readValue(Cursor c, int idx, ColumnInfo col) {
        // Dispatch is on the field's declared type, not on the SQLite storage type of the value.
        Class<?> t = col.field.getType();
        boolean isNull = c.isNull(idx);
        // getGenericType keeps type arguments, so a List<User> column is read back as User objects
        // rather than generic maps.
        if (col.json) {
            return isNull ? null : sGson.fromJson(c.getString(idx), col.field.getGenericType());
        }
        if (t == String.class) {
            return isNull ? null : c.getString(idx);
        }
        if (t == int.class) {
            // Primitive fields get 0 or false for NULL while wrapper fields get null, so NULL
            // survives a round trip only for wrapper types.
            return isNull ? 0 : c.getInt(idx);
        }
        if (t == Integer.class) {
            return isNull ? null : c.getInt(idx);
        }
        if (t == long.class) {
            return isNull ? 0L : c.getLong(idx);
        }
        if (t == Long.class) {
            return isNull ? null : c.getLong(idx);
        }
        if (t == boolean.class) {
            return !isNull && c.getInt(idx) != 0;
        }
        if (t == Boolean.class) {
            return isNull ? null : c.getInt(idx) != 0;
        }
        if (t == short.class || t == Short.class) {
            return isNull ? (t == short.class ? (short) 0 : null) : (Object) c.getShort(idx);
        }
        if (t == byte.class || t == Byte.class) {
            // Read as int and narrowed, which keeps the low eight bits; for example a stored 300
            // reads back as 44.
            return isNull ? (t == byte.class ? (byte) 0 : null) : (Object) (byte) c.getInt(idx);
        }
        if (t == double.class || t == Double.class) {
            return isNull ? (t == double.class ? 0d : null) : (Object) c.getDouble(idx);
        }
        if (t == float.class || t == Float.class) {
            return isNull ? (t == float.class ? 0f : null) : (Object) c.getFloat(idx);
        }
        if (t == char.class || t == Character.class) {
            String s = isNull ? null : c.getString(idx);
            // A char is stored as a one-character string; an empty or NULL value reads as char 0,
            // or null for Character.
            return s == null || s.isEmpty() ? (t == char.class ? (char) 0 : null) : (Object) s.charAt(0);
        }
        if (t == byte[].class) {
            return isNull ? null : c.getBlob(idx);
        }
        // Not reached for mapped columns, since every non-JSON field type has a branch above.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            // On the Gson path no constructor or field initialiser runs, so fields start at null,
            // 0 or false before fromCursor fills them.
            try {
                // no no-arg constructor: let Gson allocate it
                return sGson.fromJson("{}", cls);
            } catch (Exception e2) {
                LogUtils.log(TAG, "cannot create " + cls.getName() + ": " + e2);
                return null;
            }
        }
    }

    // ------------------------------------------------------------------ generic operations

    /** Inserts or replaces (by primary key) one entity; an auto-generated key is set on it. */
    public static long insertOrReplace(Object obj) {
        // Null gives -1, the same value insertWithOnConflict returns on failure.
        if (obj == null) {
            return -1;
        }
        TableInfo info = tableInfo(obj.getClass());
        // SQLite's REPLACE deletes any conflicting row and inserts a new one. Columns left out of
        // the values get their defaults rather than the old row's values.
        long row = getDatabase().insertWithOnConflict(info.name, null, toValues(obj), SQLiteDatabase.CONFLICT_REPLACE);
        if (row >= 0 && info.primaryKey != null && info.primaryKey.autoGenerate) {
            try {
                Field f = info.primaryKey.field;
                if (f.getType() == int.class || f.getType() == Integer.class) {
                    // An int or Integer key takes the row id narrowed to int; other key types take
                    // the long as it is.
                    f.set(obj, (int) row);
                } else {
                    f.set(obj, row);
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "set key of " + info.name + ": " + e);
            }
        }
        return row;
    }

    public static void insertOrReplaceAll(List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // One transaction makes the batch atomic and avoids a commit per row. insertOrReplace
        // fetches the same database through getDatabase, so its inserts join this transaction.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Object o : list) {
                insertOrReplace(o);
            }
            // An exception from any insert rolls the whole batch back; an insert that only returns
            // -1 does not.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static <T> List<T> query(Class<T> cls, String selection, String[] args, String orderBy, String limit) {
        TableInfo info = tableInfo(cls);
        List<T> list = new ArrayList<>();
        // A null column list selects every column, which fromCursor needs to find both the
        // snapshot and the mapped fields.
        Cursor c = getDatabase().query(info.name, null, selection, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                T t = fromCursor(cls, c);
                // Rows that cannot become an entity are dropped, so the list may be shorter than
                // the cursor.
                if (t != null) {
                    list.add(t);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static <T> List<T> queryAll(Class<T> cls) {
        return query(cls, null, null, null, null);
    }

    public static <T> T queryFirst(Class<T> cls, String selection, String[] args, String orderBy) {
        // The limit of 1 is passed to SQLite, so at most one row is read.
        List<T> list = query(cls, selection, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The entity whose primary key equals id, or null. */
    public static <T> T queryById(Class<T> cls, Object id) {
        TableInfo info = tableInfo(cls);
        if (id == null || info.primaryKey == null) {
            return null;
        }
        // The id is bound as text. For an INTEGER key column SQLite's affinity converts it for the
        // comparison, so 42 and "42" find the same row.
        return queryFirst(cls, info.primaryKey.name + " = ?", new String[]{String.valueOf(id)}, null);
    }

    public static int delete(Class<?> cls, String selection, String[] args) {
        // A null selection deletes every row of the class's table.
        return getDatabase().delete(tableInfo(cls).name, selection, args);
    }

    public static int deleteById(Class<?> cls, Object id) {
        TableInfo info = tableInfo(cls);
        if (id == null || info.primaryKey == null) {
            return 0;
        }
        return delete(cls, info.primaryKey.name + " = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> cls) {
        return delete(cls, null, null);
    }

    public static int update(Class<?> cls, ContentValues values, String selection, String[] args) {
        // Empty values are skipped here because SQLiteDatabase.update rejects them.
        if (values == null || values.size() == 0) {
            return 0;
        }
        return getDatabase().update(tableInfo(cls).name, values, selection, args);
    }

    public static long count(Class<?> cls, String selection, String[] args) {
        return count(tableInfo(cls).name, selection, args);
    }

    public static long count(String table, String selection, String[] args) {
        // A null selection counts every row; COUNT(*) returns exactly one row.
        Cursor c = getDatabase().query(table, new String[]{"COUNT(*)"}, selection, args, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Column values of an entity's own columns, for a partial update (unknown keys left out). */
    public static ContentValues columnValues(Class<?> cls, Map<String, ?> values) {
        TableInfo info = tableInfo(cls);
        ContentValues cv = new ContentValues();
        if (values == null) {
            return cv;
        }
        for (Map.Entry<String, ?> e : values.entrySet()) {
            // Keys must be column names, not field names; for example, a field name with
            // @Column(columnName = "user_name") matches only "user_name".
            ColumnInfo col = info.column(e.getKey());
            if (col != null) {
                // Values go through the same conversion as full saves, so booleans become 1 or 0
                // and JSON columns get Gson text.
                putValue(cv, col, e.getValue());
            }
        }
        return cv;
    }

    // ------------------------------------------------------------------ key / value records

    public static void putValue(String key, String value) {
        // Replaces the key's whole row. A null value is stored as SQL NULL, which getValue returns
        // as null, the same as a missing key.
        ContentValues cv = new ContentValues();
        cv.put("k", key);
        cv.put("v", value);
        getDatabase().insertWithOnConflict(TABLE_KEY_VALUE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getValue(String key) {
        Cursor c = getDatabase().query(TABLE_KEY_VALUE, new String[]{"v"}, "k = ?", new String[]{key}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void removeValue(String key) {
        getDatabase().delete(TABLE_KEY_VALUE, "k = ?", new String[]{key});
    }

    /** Copies the values of the fields that source and target share by name and type (target's own left as they are otherwise). */
    public static <T> T copyFields(Object source, T target) {
        if (source == null || target == null) {
            return target;
        }
        Map<String, Field> fields = new HashMap<>();
        // Source fields are gathered subclass first, so a subclass field hides a superclass field
        // with the same name.
        for (Class<?> k = source.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                // Only static source fields are left out; transient and final ones are still read.
                if (!Modifier.isStatic(f.getModifiers()) && !fields.containsKey(f.getName())) {
                    fields.put(f.getName(), f);
                }
            }
        }
        for (Class<?> k = target.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Field s = fields.get(f.getName());
                // Static and final target fields are never written.
                if (s == null || Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                // Boxing both types lets int and Integer fields match each other.
                Class<?> st = box(s.getType());
                Class<?> tt = box(f.getType());
                try {
                    s.setAccessible(true);
                    f.setAccessible(true);
                    Object v = s.get(source);
                    // A null source value never overwrites the target; for example, source name
                    // null and target name "A" keeps "A". A primitive 0 is not null and is copied.
                    if (v == null) {
                        continue;
                    }
                    if (tt.isAssignableFrom(st)) {
                        f.set(target, v);
                    } else if (v instanceof Number && (tt == Long.class || tt == Integer.class)) {
                        f.set(target, tt == Long.class ? (Object) ((Number) v).longValue() : (Object) ((Number) v).intValue());
                    }
                } catch (Exception e) {
                    // incompatible field: left as it is
                }
            }
        }
        return target;
    }

    /**
     * Maps each primitive to its wrapper so the assignability check treats them alike; other types
     * come back unchanged.
     */
    private static Class<?> box(Class<?> t) {
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return t;
    }

    /**
     * The same instance that writes the JSON columns, so callers' JSON uses the same settings.
     */
    public static Gson gson() {
        return sGson;
    }
}
