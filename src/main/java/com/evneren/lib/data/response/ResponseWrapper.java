/*
 * A Gson-mapped reply envelope. The status string alone decides success, the message object
 * carries the error key and its text, and data holds the typed payload.
 */
package com.evneren.lib.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of an api reply: {"status": "ok", "message": {"key": ..., "message": ...}, "data": ...}.
 */
public class ResponseWrapper<T> {
    @SerializedName("status")
    private String status;

    /**
     * The JSON member "message" is an object, and it maps to this field, not to a string.
     */
    @SerializedName("message")
    private ErrorMessage errorMessage;

    @SerializedName("data")
    private T data;

    /**
     * "ok" is what the server answers on success.
     */
    public boolean isSuccess() {
        // The literal is compared first, so a missing status counts as a failure. The comparison
        // is case-sensitive, so "OK" also fails.
        return "ok".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseWrapper{" +
                "status='" + status + '\'' +
                ", errorMessage=" + errorMessage +
                ", data=" + data +
                '}';
    }

    /**
     * The class is static, so Gson can create it without an enclosing ResponseWrapper.
     */
    public static class ErrorMessage {
        @SerializedName("key")
        private String key;

        @SerializedName("message")
        private String message;

        public String getKey() {
            return key;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "ErrorMessage{key='" + key + "', message='" + message + "'}";
        }
    }
}
