/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.evneren.lib.core.exception;

public class UnsupportedTypeException extends RuntimeException {

    public UnsupportedTypeException(String message) {
        super(message);
    }
}
