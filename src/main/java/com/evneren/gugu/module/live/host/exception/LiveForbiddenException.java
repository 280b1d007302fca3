/*
 * Checked LiveException subclass with no extra state; its four constructors only forward message
 * and cause to LiveException.
 */
package com.evneren.gugu.module.live.host.exception;

public class LiveForbiddenException extends LiveException {

    public LiveForbiddenException() {
    }

    public LiveForbiddenException(String message) {
        super(message);
    }

    public LiveForbiddenException(String message, Throwable cause) {
        super(message, cause);
    }

    public LiveForbiddenException(Throwable cause) {
        super(cause);
    }

}
