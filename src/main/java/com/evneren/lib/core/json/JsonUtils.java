/*
 * Static helpers over two shared Gson instances: one writes compact JSON and the other
 * pretty-printed JSON. The fromJson overloads differ only in their input (a string, a UTF-8 file
 * or a parsed tree) and in how the target type is given. Every opt reader first calls opt, which
 * turns a null object, an absent key or a JSON null into null. The typed readers return their
 * fallback for that null, and the numeric and boolean readers also return it for any exception
 * thrown during conversion.
 */
package com.evneren.lib.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Gson helpers: parsing, writing and reading optional members of a JsonObject (a missing, null
 * or unreadable member gives the fallback).
 */
public class JsonUtils {
    /**
     * Gson instances are thread-safe, so one instance per style serves all callers.
     */
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(File file, Class<T> clazz) throws IOException {
        // The file is always decoded as UTF-8, whatever the platform default charset is.
        // Try-with-resources closes the stream even when parsing throws.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, clazz);
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static JsonElement toJsonElement(Object obj) {
        return GSON.toJsonTree(obj);
    }

    public static String toJsonPrettyPrinting(JsonElement json) {
        return PRETTY_GSON.toJson(json);
    }

    public static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    private static JsonElement opt(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonElement e = obj.get(key);
        // A JSON null is treated exactly like a missing key, so every caller takes the fallback
        // path for both.
        return e == null || e.isJsonNull() ? null : e;
    }

    public static String optString(JsonObject obj, String key) {
        return optString(obj, key, "");
    }

    public static String optString(JsonObject obj, String key, String fallback) {
        JsonElement e = opt(obj, key);
        if (e == null) {
            return fallback;
        }
        // A primitive gives its text, so the number 5 becomes "5". An object or an array gives its
        // JSON text instead, so {"a":[1,2]} read at "a" gives "[1,2]".
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int optInt(JsonObject obj, String key) {
        return optInt(obj, key, 0);
    }

    public static int optInt(JsonObject obj, String key, int fallback) {
        try {
            JsonElement e = opt(obj, key);
            // A string primitive is parsed, so "12" gives 12. A non-numeric string such as "abc"
            // makes getAsInt throw, and the catch turns that into the fallback.
            return e == null ? fallback : e.getAsInt();
        } catch (Exception ex) {
            return fallback;
        }
    }

    public static long optLong(JsonObject obj, String key) {
        return optLong(obj, key, 0L);
    }

    public static long optLong(JsonObject obj, String key, long fallback) {
        try {
            JsonElement e = opt(obj, key);
            // The same parsing rules as optInt apply, with a 64-bit range.
            return e == null ? fallback : e.getAsLong();
        } catch (Exception ex) {
            return fallback;
        }
    }

    public static float optFloat(JsonObject obj, String key) {
        return optFloat(obj, key, 0f);
    }

    public static float optFloat(JsonObject obj, String key, float fallback) {
        try {
            JsonElement e = opt(obj, key);
            // A numeric string such as "2.5" is parsed to 2.5f. Any conversion failure gives the
            // fallback.
            return e == null ? fallback : e.getAsFloat();
        } catch (Exception ex) {
            return fallback;
        }
    }

    public static boolean optBoolean(JsonObject obj, String key) {
        return optBoolean(obj, key, false);
    }

    /**
     * Accepts true/false and numbers (non-zero is true).
     */
    public static boolean optBoolean(JsonObject obj, String key, boolean fallback) {
        try {
            JsonElement e = opt(obj, key);
            // Objects and arrays are not read as booleans. They give the fallback.
            if (e == null || !e.isJsonPrimitive()) {
                return fallback;
            }
            if (e.getAsJsonPrimitive().isBoolean()) {
                return e.getAsBoolean();
            }
            if (e.getAsJsonPrimitive().isNumber()) {
                // A number is truncated to an int before the test, so 2 gives true, while both 0
                // and 0.5 give false.
                return e.getAsInt() != 0;
            }
            // Any other string never gives the fallback. Only "true" in any letter case, or
            // exactly "1", is true, and every other string is false.
            return "true".equalsIgnoreCase(e.getAsString()) || "1".equals(e.getAsString());
        } catch (Exception ex) {
            return fallback;
        }
    }

    public static JsonObject optJsonObject(JsonObject obj, String key) {
        JsonElement e = opt(obj, key);
        // A member of the wrong type gives null rather than throwing.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray optJsonArray(JsonObject obj, String key) {
        JsonElement e = opt(obj, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }
}
