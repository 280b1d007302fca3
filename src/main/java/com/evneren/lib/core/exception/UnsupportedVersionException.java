/*
 * Concrete checked FatalException that adds no behavior; it must be built with a message,
 * optionally with a cause.
 */
package com.evneren.lib.core.exception;

public class UnsupportedVersionException extends FatalException {

    private static final long serialVersionUID = -358058952316711182L;

    public UnsupportedVersionException(String message) {
        super(message);
    }

    public UnsupportedVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
