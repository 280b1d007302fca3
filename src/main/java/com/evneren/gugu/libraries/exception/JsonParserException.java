/*
 * Gives the core JSON parser exception its old package name; the constructor passes message and
 * cause to the superclass.
 */
package com.evneren.gugu.libraries.exception;

/**
 * The old name of {@link com.evneren.lib.core.exception.JsonParserException}.
 */
public class JsonParserException extends com.evneren.lib.core.exception.JsonParserException {

    public JsonParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
