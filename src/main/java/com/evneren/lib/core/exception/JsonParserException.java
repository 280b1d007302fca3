package com.evneren.lib.core.exception;

/**
 * A reply that could not be parsed as the expected JSON.
 */
public class JsonParserException extends RuntimeException {

    public JsonParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
