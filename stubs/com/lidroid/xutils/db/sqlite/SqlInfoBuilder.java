// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds the statements DbUtils runs for an entity class (see TableUtils for the mapping). */
public class SqlInfoBuilder {

    /**
     * In this stub the db argument is ignored, here and in buildInsertSqlInfo, unlike xUtils 2,
     * which looks up the table mapping through it.
     */
    public static SqlInfo buildCreateTableSqlInfo(DbUtils db, Class<?> entityType) throws DbException {
        Field id = TableUtils.getId(entityType);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(TableUtils.getTableName(entityType)).append("\" (");
        boolean first = true;
        for (Field f : TableUtils.getColumns(entityType)) {
            sb.append(first ? "" : ", ").append('"').append(f.getName()).append("\" ").append(TableUtils.getColumnType(f.getType()));
            if (f == id) {
                sb.append(TableUtils.isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        if (first) {
            throw new DbException("no storable field in " + entityType.getName());
        }
        return new SqlInfo(sb.append(')').toString());
    }

    public static SqlInfo buildInsertSqlInfo(DbUtils db, Object entity) throws DbException {
        return buildInsert(entity, false);
    }

    /** INSERT (or INSERT OR REPLACE); an autoincrement id without a value is left to SQLite. */
    public static SqlInfo buildInsert(Object entity, boolean replace) {
        Class<?> type = entity.getClass();
        Field id = TableUtils.getId(type);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : TableUtils.getColumns(type)) {
            if (f == id && TableUtils.isIdEmpty(entity, id)) {
                continue;
            }
            cols.append(args.isEmpty() ? "\"" : ", \"").append(f.getName()).append('"');
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(TableUtils.getColumnValue(entity, f));
        }
        String head = (replace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"") + TableUtils.getTableName(type) + '"';
        String sql = args.isEmpty() ? head + " DEFAULT VALUES" : head + " (" + cols + ") VALUES (" + marks + ")";
        return new SqlInfo(sql, args.toArray());
    }

    /** UPDATE of the given columns (all but the id when none are given), where the id matches or, with a where clause, where it matches. */
    public static SqlInfo buildUpdate(Object entity, WhereBuilder where, String... columnNames) throws DbException {
        Class<?> type = entity.getClass();
        Field id = TableUtils.getId(type);
        List<String> only = columnNames == null ? new ArrayList<String>() : Arrays.asList(columnNames);
        StringBuilder sb = new StringBuilder("UPDATE \"").append(TableUtils.getTableName(type)).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Field f : TableUtils.getColumns(type)) {
            if (f == id || (!only.isEmpty() && !only.contains(f.getName()))) {
                continue;
            }
            sb.append(args.isEmpty() ? "\"" : ", \"").append(f.getName()).append("\" = ?");
            args.add(TableUtils.getColumnValue(entity, f));
        }
        if (args.isEmpty()) {
            throw new DbException("nothing to update in " + type.getName());
        }
        if (where == null) {
            if (id == null || TableUtils.isIdEmpty(entity, id)) {
                throw new DbException("update needs an id value: " + type.getName());
            }
            where = WhereBuilder.b(id.getName(), "=", TableUtils.getColumnValue(entity, id));
        }
        if (where.getWhereSql().length() > 0) {
            sb.append(" WHERE ").append(where.getWhereSql());
            args.addAll(where.getArgs());
        }
        return new SqlInfo(sb.toString(), args.toArray());
    }

    public static SqlInfo buildDelete(Class<?> entityType, WhereBuilder where) {
        StringBuilder sb = new StringBuilder("DELETE FROM \"").append(TableUtils.getTableName(entityType)).append('"');
        if (where == null || where.getWhereSql().length() == 0) {
            return new SqlInfo(sb.toString());
        }
        sb.append(" WHERE ").append(where.getWhereSql());
        return new SqlInfo(sb.toString(), where.getArgs().toArray());
    }
}
