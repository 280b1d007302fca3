// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps plain model classes to tables: the table is the class name with '.' replaced by '_'
 * (e.g. com_evneren_gugu_model_res), every non-static, non-transient field of a storable type
 * (numbers, boolean, char, String, byte[], Date) is a column named after the field, in the class
 * and its superclasses, and a field named "id" or "_id" is the primary key (autoincrement when
 * it is an int or long).
 */
public class TableUtils {
    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<Class<?>, List<Field>>();

    public static String getTableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    /** xUtils took this from a @Table annotation; the app's models declare none, so there is no such SQL. */
    public static String getExecAfterTableCreated(Class<?> entityType) {
        return null;
    }

    public static List<Field> getColumns(Class<?> entityType) {
        List<Field> columns = COLUMNS.get(entityType);
        if (columns == null) {
            columns = new ArrayList<Field>();
            Set<String> names = new HashSet<String>();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || getColumnType(f.getType()) == null || !names.add(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                }
            }
            COLUMNS.put(entityType, columns);
        }
        return columns;
    }

    /** The "id" or "_id" field, or null when the class has neither. */
    public static Field getId(Class<?> entityType) {
        for (Field f : getColumns(entityType)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        return null;
    }

    public static boolean isAutoIncrement(Field id) {
        Class<?> t = id.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /** True when an autoincrement id holds no value yet (null or 0). */
    public static boolean isIdEmpty(Object entity, Field id) {
        Object v = getColumnValue(entity, id);
        return v == null || (isAutoIncrement(id) && ((Number) v).longValue() == 0);
    }

    /** SQLite type for a field type, or null when the type is not stored. */
    public static String getColumnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** The field's value as SQLite stores it (booleans as 1/0, dates as milliseconds, chars as text). */
    public static Object getColumnValue(Object entity, Field f) {
        try {
            return toSqlValue(f.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object toSqlValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    /** Builds an entity (through its no-argument constructor) from the current cursor row. */
    public static <T> T newEntity(Class<T> entityType, Cursor cursor) throws Exception {
        Constructor<T> ctor = entityType.getDeclaredConstructor();
        ctor.setAccessible(true);
        T entity = ctor.newInstance();
        for (Field f : getColumns(entityType)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i >= 0) {
                setColumnValue(entity, f, cursor, i);
            }
        }
        return entity;
    }

    private static void setColumnValue(Object entity, Field f, Cursor c, int i) throws Exception {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s.length() > 0) {
                f.set(entity, s.charAt(0));
            }
        } else if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == byte[].class) {
            f.set(entity, c.getBlob(i));
        } else if (t == java.sql.Date.class) {
            f.set(entity, new java.sql.Date(c.getLong(i)));
        } else if (Date.class.isAssignableFrom(t)) {
            f.set(entity, new Date(c.getLong(i)));
        }
    }
}
