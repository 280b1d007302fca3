/*
 * Wraps one Gson, built once with a custom serializer and deserializer for each of the two movie
 * base types. Static helpers read and write strings, trees, files and lists through it. Because
 * every call shares that instance, all JSON handled here gets the same type handling. File readers
 * decode UTF-8 and turn I/O failures into Gson's unchecked JsonIOException.
 */
package com.evneren.gugu.common.utils;

import com.evneren.gugu.module.movie.data.BaseActionDeserializer;
import com.evneren.gugu.module.movie.data.BaseActionSerializer;
import com.evneren.gugu.module.movie.data.BaseSceneDeserializer;
import com.evneren.gugu.module.movie.data.BaseSceneSerializer;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One shared Gson for the whole app. A movie's scenes and actions are read as the classes their
 * "type" names (the movie data's deserializers parse those classes through this Gson again).
 */
public class JSONHelper {
    /**
     * registerTypeAdapter matches the exact type, so these adapters apply only where the declared
     * type is BaseScene or BaseAction itself.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(BaseScene.class, new BaseSceneDeserializer())
            .registerTypeAdapter(BaseScene.class, new BaseSceneSerializer())
            .registerTypeAdapter(BaseAction.class, new BaseActionDeserializer())
            .registerTypeAdapter(BaseAction.class, new BaseActionSerializer())
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(File file, Class<T> clazz) {
        // try-with-resources closes the stream even when parsing fails. Any IOException, including
        // a missing file, is rethrown unchecked, unlike in loadJson.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return GSON.fromJson(reader, clazz);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public static <T> ArrayList<T> getList(String json, Class<T> clazz) {
        // Builds the runtime type ArrayList<clazz>. With a raw ArrayList, Gson would read the
        // elements as its default maps rather than as clazz.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    /**
     * Parses the member name of a json object as the list type; null when json is no object or
     * lacks the member.
     */
    public static <T> T getList(JsonElement json, String name, Type type) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        // When the member is absent, get returns null and Gson returns null for it.
        return GSON.fromJson(json.getAsJsonObject().get(name), type);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static String toJson(Object src, Type type) {
        return GSON.toJson(src, type);
    }

    public static JsonElement toJsonTree(Object src) {
        return GSON.toJsonTree(src);
    }

    public static JsonElement toJsonTree(Object src, Type type) {
        return GSON.toJsonTree(src, type);
    }

    /**
     * Reads a json file holding an object; null when the file holds something else.
     */
    public static JsonObject loadJson(File file) throws FileNotFoundException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonElement element = new JsonParser().parse(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (FileNotFoundException e) {
            // Rethrown unchanged so callers receive the declared checked exception; other I/O
            // errors become unchecked.
            throw e;
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
