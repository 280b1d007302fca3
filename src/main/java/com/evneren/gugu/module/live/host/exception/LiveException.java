package com.evneren.gugu.module.live.host.exception;

/**
 * A {@link LiveException} will be thrown if there are some exception happened during living.
 */
public class LiveException extends Exception {

    /**
     * Extends Exception, so this and every subclass are checked and must be caught or declared.
     */
    public LiveException() {
    }

    public LiveException(String message) {
        super(message);
    }

    public LiveException(String message, Throwable cause) {
        super(message, cause);
    }

    public LiveException(Throwable cause) {
        super(cause);
    }
}
