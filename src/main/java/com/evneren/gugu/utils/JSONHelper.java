package com.evneren.gugu.utils;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * The old name of {@link com.evneren.gugu.common.utils.JSONHelper}; getObject is the old name of
 * fromJson.
 */
public class JSONHelper extends com.evneren.gugu.common.utils.JSONHelper {

    public static <T> T getObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T getObject(String json, Type type) {
        return fromJson(json, type);
    }
    /** An object as JSON text. */
    public static String getStringFromObject(Object object) {
        return toJson(object);
    }
}
