package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in replacement for xUtils 2: a small ORM over Android's SQLite. As in xUtils, an entity
 * class is stored in the table named after its full class name with '.' turned into '_', each
 * non-static field of a String, boolean, int, long, float or double type (superclasses included)
 * is a column of the same name, and the field "id" (or "_id") is the integer auto-increment key.
 * Values always go to SQLite as bound parameters.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final HashMap<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;
    private boolean debug = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (once per file) the database in the app's database folder. When the stored version
     * differs from dbVersion and is not 0 (a new database), the listener migrates the data; the
     * stored version then becomes dbVersion.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dao = instances.get(path);
        if (dao == null) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                // A null listener throws here; xUtils instead drops every table when no listener
                // is given.
                listener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** When on, every SQL statement is logged. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            return DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName(entityType)}) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** All rows of the entity's table, or null when the table does not exist. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        return query(entityType, null, null, null);
    }

    /** The first row matching the selector, or null when there is none or no table. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return null;
        }
        List<T> rows = query(entityType, selector.getWhere(), selector.getWhereArgs(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts the entity (creating its table if needed) and writes the new row id into its id field. */
    public boolean saveBindingId(Object entity) throws DbException {
        beginTransaction();
        try {
            createTableIfNotExist(entity.getClass());
            boolean saved = insert(entity);
            setTransactionSuccessful();
            return saved;
        } finally {
            endTransaction();
        }
    }

    /** Inserts every entity as {@link #saveBindingId} does; fails as a whole if one insert fails. */
    public void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                if (!insert(entity)) {
                    throw new DbException("saveBindingId error, transaction will not commit!");
                }
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Writes every column of the entity into the row with its id. */
    public void update(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableIsExist(type)) {
            return;
        }
        Field id = idField(type);
        List<Field> columns = columns(type);
        columns.remove(id);
        StringBuilder sql = new StringBuilder("UPDATE \"").append(tableName(type)).append("\" SET ");
        Object[] args = new Object[columns.size() + 1];
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append('"').append(columns.get(i).getName()).append("\" = ?");
            args[i] = valueOf(columns.get(i), entity);
        }
        sql.append(" WHERE \"").append(id.getName()).append("\" = ?");
        args[columns.size()] = valueOf(id, entity);
        beginTransaction();
        try {
            execute(sql.toString(), args);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableIsExist(type)) {
            return;
        }
        Field id = idField(type);
        beginTransaction();
        try {
            execute("DELETE FROM \"" + tableName(type) + "\" WHERE \"" + id.getName() + "\" = ?",
                    new Object[]{valueOf(id, entity)});
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Called by {@link #create} when the stored database version differs from the requested one.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        Field id = idField(type);
        // The key is always an auto-increment INTEGER; xUtils does so only for int or long ids.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
                .append("\" ( \"").append(id.getName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field column : columns(type)) {
            if (!column.equals(id)) {
                sql.append(", \"").append(column.getName()).append("\" ").append(sqlType(column.getType()));
            }
        }
        execute(sql.append(" )").toString(), new Object[0]);
    }

    private boolean insert(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        List<Field> columns = columns(type);
        columns.remove(id);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            names.append(i == 0 ? "\"" : ", \"").append(columns.get(i).getName()).append('"');
            marks.append(i == 0 ? "?" : ", ?");
        }
        String sql = "INSERT INTO \"" + tableName(type) + "\" (" + names + ") VALUES (" + marks + ")";
        debug(sql);
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                for (int i = 0; i < columns.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, valueOf(columns.get(i), entity));
                }
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    return false;
                }
                Class<?> idType = id.getType();
                id.set(entity, idType == long.class || idType == Long.class ? (Object) rowId : (Object) (int) rowId);
                return true;
            } finally {
                statement.close();
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] whereArgs, String limit) throws DbException {
        String sql = "SELECT * FROM \"" + tableName(type) + "\""
                + (where == null ? "" : " WHERE " + where) + (limit == null ? "" : " LIMIT " + limit);
        debug(sql);
        List<T> result = new ArrayList<T>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> columns = columns(type);
            Cursor cursor = database.rawQuery(sql, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field column : columns) {
                        int index = cursor.getColumnIndex(column.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            column.set(entity, read(cursor, index, column.getType()));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void execute(String sql, Object[] args) throws DbException {
        debug(sql);
        try {
            database.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void debug(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private static String tableName(Class<?> type) {
        // Ignores a @Table annotation; xUtils takes the table name from it when present.
        return type.getName().replace('.', '_');
    }

    /** The stored fields of the class and its superclasses, made accessible. */
    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // @Transient and @Column are not read; xUtils skips @Transient fields and names
                // columns by @Column.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    private static Field idField(Class<?> type) throws DbException {
        Field underscoreId = null;
        for (Field column : columns(type)) {
            if ("id".equals(column.getName())) {
                return column;
            }
            if ("_id".equals(column.getName()) && underscoreId == null) {
                underscoreId = column;
            }
        }
        if (underscoreId == null) {
            throw new DbException("field 'id' not found in " + type.getName());
        }
        return underscoreId;
    }

    /** The SQLite column type for a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        // Fields of other types, such as Date or byte[], are left out here; xUtils stores them
        // too.
        return null;
    }

    /** The field's value as bound to SQLite; booleans are stored as 1 and 0, as xUtils does. */
    private static Object valueOf(Field field, Object entity) throws DbException {
        try {
            Object value = field.get(entity);
            return value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) == 1;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
