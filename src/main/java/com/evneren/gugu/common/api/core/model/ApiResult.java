package com.evneren.gugu.common.api.core.model;

import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.utils.JSONHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Envelope of every api reply: {"status": "ok", "message": {...}, "data": ..., "error": {...}}.
 * The typed getters parse the data part on demand.
 */
public class ApiResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;
    private JsonElement data;
    private Error error;

    public static ApiResult parseApiResult(String json) {
        ApiResult result = JSONHelper.fromJson(json, ApiResult.class);
        return result != null ? result : new ApiResult();
    }

    /**
     * "ok" is what the server answers on success; "1" marks a result made locally (a cache hit).
     */
    public boolean isSuccess() {
        return "ok".equals(status) || "1".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    /**
     * The data part, or null when the reply carries none.
     */
    public JsonElement getWrapData() {
        return data == null || data instanceof JsonNull ? null : data;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public <T> T getSuccess(Class<T> clazz) {
        return JSONHelper.fromJson(data, clazz);
    }

    public <T> T getSuccess(Type type) {
        return JSONHelper.fromJson(data, type);
    }

    /**
     * Parses the data part itself as the list type.
     */
    public <T> T getSuccessList(Type type) {
        return JSONHelper.fromJson(data, type);
    }

    /**
     * Parses the member listName of the data object as the list type; null when it is missing.
     * A null listName parses the data itself.
     */
    public <T> T getSuccessList(Type type, String listName) {
        if (listName == null) {
            return getSuccessList(type);
        }
        if (data == null || !data.isJsonObject()) {
            return null;
        }
        return JSONHelper.fromJson(data.getAsJsonObject().get(listName), type);
    }
}
