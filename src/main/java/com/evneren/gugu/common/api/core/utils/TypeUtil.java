/*
 * Returns the type arguments of a class's direct generic superclass, e.g. [String] for Foo extends
 * Base<String>, or null when that superclass is not parameterized.
 */
package com.evneren.gugu.common.api.core.utils;

public class TypeUtil {

    public static java.lang.reflect.Type[] getParameterizedType(Class cls) {
        java.lang.reflect.Type type = cls.getGenericSuperclass();
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type[] params = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments();
            return params;
        }
        return null;
    }
}
