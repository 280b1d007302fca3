// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object store on one SQLite database file (android.database.sqlite). Entities are plain
 * model classes mapped by TableUtils; every value travels as a bound SQL parameter. One instance
 * is shared per database name. Reads and deletes on a table that does not exist yet find nothing;
 * saves create the table first.
 */
public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private final SQLiteDatabase database;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * Opens (or reuses) the database named in the config. When the config asks for a higher
     * version than the file has, the version is raised and the upgrade listener runs (not for a
     * new file); a lower version leaves the file as it is.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils dao = INSTANCES.get(config.dbName);
        if (dao == null) {
            dao = new DbUtils(config);
            INSTANCES.put(config.dbName, dao);
        }
        int old = dao.database.getVersion();
        if (config.dbVersion > old) {
            // Raised first, so a create() made again from inside the listener finds the new version.
            dao.database.setVersion(config.dbVersion);
            if (old != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(dao, old, config.dbVersion);
            }
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---------------------------------------------------------------- raw SQL

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            Object[] args = sqlInfo.getBindArgs();
            for (int i = 0; i < args.length; i++) {
                args[i] = TableUtils.toSqlValue(args[i]);
            }
            database.execSQL(sqlInfo.getSql(), args);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** Runs a query, binding each value with its own SQLite type (null, integer, real, blob or text). */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        final Object[] args = sqlInfo.getBindArgs();
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    for (int i = 0; i < args.length; i++) {
                        Object v = TableUtils.toSqlValue(args[i]);
                        if (v == null) {
                            query.bindNull(i + 1);
                        } else if (v instanceof Float || v instanceof Double) {
                            query.bindDouble(i + 1, ((Number) v).doubleValue());
                        } else if (v instanceof Number) {
                            query.bindLong(i + 1, ((Number) v).longValue());
                        } else if (v instanceof byte[]) {
                            query.bindBlob(i + 1, (byte[]) v);
                        } else {
                            query.bindString(i + 1, v.toString());
                        }
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sqlInfo.getSql(), null, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    // ---------------------------------------------------------------- tables

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor c = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                TableUtils.getTableName(entityType)));
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(this, entityType));
            String after = TableUtils.getExecAfterTableCreated(entityType);
            if (after != null && after.length() > 0) {
                execNonQuery(after);
            }
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + TableUtils.getTableName(entityType) + "\"");
    }

    /** Drops every table of the database (SQLite's and Android's own bookkeeping tables stay). */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor c = execQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'");
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String name : names) {
            execNonQuery("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    // ---------------------------------------------------------------- writes

    /** Inserts the entity; an autoincrement id without a value receives the new row id. */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, false);
    }

    /** Inserts, or replaces the row with the same id when the entity already has one. */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Field id = TableUtils.getId(entity.getClass());
        boolean setId = id != null && TableUtils.isAutoIncrement(id) && TableUtils.isIdEmpty(entity, id);
        execNonQuery(SqlInfoBuilder.buildInsert(entity, replace));
        if (setId) {
            Cursor c = execQuery("SELECT last_insert_rowid()");
            try {
                if (c.moveToFirst()) {
                    long rowId = c.getLong(0);
                    Class<?> t = id.getType();
                    id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            } finally {
                c.close();
            }
        }
    }

    /** Updates the row with the entity's id (only the named columns, if any are given). */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (tableIsExist(entity.getClass())) {
            execNonQuery(SqlInfoBuilder.buildUpdate(entity, null, updateColumnNames));
        }
    }

    /** Sets the entity's values (all but the id, or only the named columns) on every matching row. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (tableIsExist(entity.getClass())) {
            execNonQuery(SqlInfoBuilder.buildUpdate(entity, whereBuilder == null ? WhereBuilder.b() : whereBuilder, updateColumnNames));
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        Field id = TableUtils.getId(entity.getClass());
        if (id == null || TableUtils.isIdEmpty(entity, id)) {
            throw new DbException("delete needs an id value: " + entity.getClass().getName());
        }
        delete(entity.getClass(), WhereBuilder.b(id.getName(), "=", TableUtils.getColumnValue(entity, id)));
    }

    /** Given a class, deletes all of its rows. */
    public void delete(Class<?> entityType) throws DbException {
        deleteAll(entityType);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (tableIsExist(entityType)) {
            execNonQuery(SqlInfoBuilder.buildDelete(entityType, whereBuilder));
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---------------------------------------------------------------- reads

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** All matching rows as entities; an empty list when the table does not exist. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<T>();
        Class<T> type = (Class<T>) selector.getEntityType();
        if (!tableIsExist(type)) {
            return result;
        }
        Cursor c = execQuery(selector.toSqlInfo());
        try {
            while (c.moveToNext()) {
                result.add(TableUtils.newEntity(type, c));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return result;
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }
}
