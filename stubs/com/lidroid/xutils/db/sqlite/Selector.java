// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/** A SELECT over one entity's table: where clause, ordering and limit. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where = WhereBuilder.b();
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder == null ? WhereBuilder.b() : whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public SqlInfo toSqlInfo() {
        StringBuilder sb = new StringBuilder("SELECT * FROM \"").append(TableUtils.getTableName(entityType)).append('"');
        String w = where.getWhereSql();
        if (w.length() > 0) {
            sb.append(" WHERE ").append(w);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit >= 0) {
            sb.append(" LIMIT ").append(limit);
        }
        // Values go out as bind arguments for the '?' placeholders, unlike xUtils 2, whose
        // Selector writes them quoted into the SQL text.
        return new SqlInfo(sb.toString(), where.getArgs().toArray());
    }
}
