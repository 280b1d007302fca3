// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from "column op value" terms joined by AND / OR, plus raw expressions.
 * Values go to '?' placeholders; a null value with "=" or "<>"/"!=" becomes IS [NOT] NULL, and
 * "in"/"not in" take an array or Iterable.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().term(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return term("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return term("OR", columnName, op, value);
    }

    public WhereBuilder expr(String expr) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(expr).append(')');
        return this;
    }

    private WhereBuilder term(String joiner, String column, String op, Object value) {
        if (sql.length() > 0 && joiner != null) {
            sql.append(' ').append(joiner).append(' ');
        }
        String o = op.trim();
        sql.append(column);
        if (value == null && o.equals("=")) {
            sql.append(" IS NULL");
        } else if (value == null && (o.equals("<>") || o.equals("!="))) {
            sql.append(" IS NOT NULL");
        } else if (o.equalsIgnoreCase("in") || o.equalsIgnoreCase("not in")) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object v : (Iterable<?>) value) {
                    items.add(v);
                }
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            sql.append(' ').append(o.toUpperCase()).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
            args.addAll(items);
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause with '?' placeholders; empty when nothing was added. */
    public String getWhereSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    /** Readable form for logs: the clause with each placeholder shown as its quoted value. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int a = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '?' && a < args.size()) {
                sb.append('\'').append(args.get(a++)).append('\'');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
