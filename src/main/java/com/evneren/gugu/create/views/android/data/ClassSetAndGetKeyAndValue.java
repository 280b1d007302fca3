package com.evneren.gugu.create.views.android.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves objects to and from rows of text: the columns are the class's own instance fields, in
 * declaration order. Reading asks a callback for each column's text; writing lists the field
 * names and their values as text.
 */
public class ClassSetAndGetKeyAndValue {

    /** Gives the text of a column; newObject is true for the first column of each object. */
    public interface OnSetCallBack {
        String setCall(String name, boolean isCreateOb);
    }

    private final Class<?> mClass;
    private final OnSetCallBack mCallBack;

    public ClassSetAndGetKeyAndValue(Class<?> cs, OnSetCallBack callBack) {
        mClass = cs;
        mCallBack = callBack;
    }

    private static List<Field> columns(Class<?> cs) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : cs.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** Builds objects until the callback answers null for a first column. */
    public List<Object> startRunDatas() throws InstantiationException, IllegalAccessException {
        List<Object> objects = new ArrayList<Object>();
        List<Field> fields = columns(mClass);
        if (fields.isEmpty()) {
            return objects;
        }
        while (true) {
            String first = mCallBack.setCall(fields.get(0).getName(), true);
            if (first == null) {
                break;
            }
            Object object = mClass.newInstance();
            setValue(object, fields.get(0), first);
            for (int i = 1; i < fields.size(); i++) {
                setValue(object, fields.get(i), mCallBack.setCall(fields.get(i).getName(), false));
            }
            objects.add(object);
        }
        return objects;
    }

    private static void setValue(Object object, Field field, String text) throws IllegalAccessException {
        if (text == null) {
            return;
        }
        Class<?> t = field.getType();
        try {
            if (t == String.class) {
                field.set(object, text);
            } else if (text.length() == 0) {
                return;
            } else if (t == int.class || t == Integer.class) {
                field.set(object, Integer.valueOf(text));
            } else if (t == long.class || t == Long.class) {
                field.set(object, Long.valueOf(text));
            } else if (t == float.class || t == Float.class) {
                field.set(object, Float.valueOf(text));
            } else if (t == double.class || t == Double.class) {
                field.set(object, Double.valueOf(text));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(object, Boolean.valueOf(text));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /** Adds the object's field names to keys and, when values is not null, their values as text ("" for null). */
    public static void getObjectListKeyAndValue(Object ob, List<String> keys, List<String> values)
            throws InstantiationException, IllegalAccessException {
        for (Field f : columns(ob.getClass())) {
            keys.add(f.getName());
            if (values != null) {
                Object v = f.get(ob);
                values.add(v == null ? "" : String.valueOf(v));
            }
        }
    }
}
