package com.evneren.lib.core.exception;

/**
 * An error answered by the back end: its code and message, shown to the user as other
 * {@link AnyException}s are.
 */
public class ApiException extends NormalException {
    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
