// Stand-in for the ORM library's orm.database.core.OrmDatabase (not served by any registry):
// maps classes annotated with b.a.a.a.DatabaseTable/DatabaseId/DatabaseField onto tables of an
// android SQLiteDatabase (table created on first use), and runs plain SQL with bound arguments.
package orm.database.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import b.a.a.a.DatabaseField;
import b.a.a.a.DatabaseId;
import b.a.a.a.DatabaseTable;

public class OrmDatabase {

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> knownTables = new HashSet<>();

    OrmDatabase(final OrmConfig config) {
        String path = config.getFileName();
        if (config.getDirectory() != null) {
            path = new File(config.getDirectory(), config.getFileName()).getAbsolutePath();
        }
        helper = new SQLiteOpenHelper(config.getContext(), path, null, config.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                if (config.getUpgradeListener() != null) {
                    config.getUpgradeListener().onCreate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.getUpgradeListener() != null) {
                    config.getUpgradeListener().onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---- mapping -------------------------------------------------------------------------

    private static String tableName(Class<?> clazz) {
        DatabaseTable table = clazz.getAnnotation(DatabaseTable.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    private static String columnName(Field field) {
        DatabaseId id = field.getAnnotation(DatabaseId.class);
        if (id != null) {
            return id.columnName();
        }
        DatabaseField column = field.getAnnotation(DatabaseField.class);
        return column != null ? column.columnName() : null;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || columnName(field) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : columns(clazz)) {
            if (field.getAnnotation(DatabaseId.class) != null) {
                return field;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    private synchronized void ensureTable(Class<?> clazz) {
        if (knownTables.contains(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnName(field)).append(' ').append(sqlType(field.getType()));
            if (field.getAnnotation(DatabaseId.class) != null) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        db().execSQL(sql.toString());
        knownTables.add(clazz);
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                String column = columnName(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Short) {
                    values.put(column, (Short) value);
                } else if (value instanceof Byte) {
                    values.put(column, (Byte) value);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                } else if (value instanceof Float) {
                    values.put(column, (Float) value);
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> clazz, Cursor cursor) throws Exception {
        java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (Field field : columns(clazz)) {
            int index = cursor.getColumnIndex(columnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
        return entity;
    }

    // ---- calls the app makes ---------------------------------------------------------------

    /** Inserts the entity (replacing a row with the same id); returns the row id, -1 on failure. */
    public <T> long insert(T entity) {
        ensureTable(entity.getClass());
        return db().insertWithOnConflict(tableName(entity.getClass()), null, toValues(entity),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Updates the row whose id equals the entity's id; returns the number of rows changed. */
    public <T> int update(T entity) {
        Class<?> clazz = entity.getClass();
        ensureTable(clazz);
        Field id = idField(clazz);
        if (id == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @DatabaseId field");
        }
        try {
            Object idValue = id.get(entity);
            return db().update(tableName(clazz), toValues(entity), columnName(id) + "=?",
                    new String[]{String.valueOf(idValue)});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when a row of the class's table has this primary-key value. */
    public boolean exists(Class<?> clazz, String pkValue) {
        ensureTable(clazz);
        Field id = idField(clazz);
        if (id == null) {
            return false;
        }
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + tableName(clazz) + " WHERE "
                + columnName(id) + "=?", new String[]{pkValue});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Runs a statement with bound arguments. */
    public void execSQL(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            db().execSQL(sql);
        } else {
            db().execSQL(sql, bindArgs);
        }
    }

    /** Runs a query with bound arguments and maps each row onto a new instance of the class. */
    public <T> List<T> query(Class<T> clazz, String sql, String[] selectionArgs) {
        ensureTable(clazz);
        List<T> list = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(clazz, cursor));
            }
        } catch (Exception e) {
            throw new IllegalStateException("query " + sql + " failed", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public void close() {
        helper.close();
    }
}
