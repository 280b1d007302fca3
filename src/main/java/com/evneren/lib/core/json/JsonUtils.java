package com.evneren.lib.core.json;

import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageBody;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtils {

    public static GBMessageBody fromJson(String text, Class<UserProfile> clazz) {
        // MANUAL
    }

    public static boolean optBoolean(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static boolean optBoolean(JsonObject jsonObject, String text, boolean enable) {
        // MANUAL
    }

    public static float optFloat(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static float optFloat(JsonObject jsonObject, String text, float value) {
        // MANUAL
    }

    public static int optInt(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static int optInt(JsonObject jsonObject, String text, int value) {
        // MANUAL
    }

    public static JsonArray optJsonArray(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static JsonObject optJsonObject(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static long optLong(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static String optString(JsonObject jsonObject, String text) {
        // MANUAL
    }

    public static String optString(JsonObject jsonObject, String text, String text2) {
        // MANUAL
    }

    public static String toJson(MovieCoverJson movieCoverJson) {
        // MANUAL
    }

    public static JsonElement toJsonElement(Object obj) {
        // MANUAL
    }

    public static String toJsonPrettyPrinting(JsonElement jsonElement) {
        // MANUAL
    }
}
