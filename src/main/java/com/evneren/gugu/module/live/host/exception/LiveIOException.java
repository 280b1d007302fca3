package com.evneren.gugu.module.live.host.exception;

/**
 * A {@link LiveIOException} will be thrown if there are some IO Exception happened during living.
 */
public class LiveIOException extends LiveException {

    public LiveIOException() {
    }

    public LiveIOException(String message) {
        super(message);
    }

    /**
     * Pass the underlying IO failure as the cause so its stack trace stays attached.
     */
    public LiveIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public LiveIOException(Throwable cause) {
        super(cause);
    }
}
