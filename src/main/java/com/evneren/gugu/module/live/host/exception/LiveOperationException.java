/*
 * Checked LiveException subclass with no fields of its own; each constructor simply passes its
 * arguments up to LiveException.
 */
package com.evneren.gugu.module.live.host.exception;

/**
 * 通用操作异常
 */
public class LiveOperationException extends LiveException {

    public LiveOperationException() {
    }

    public LiveOperationException(String message) {
        super(message);
    }

    public LiveOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public LiveOperationException(Throwable cause) {
        super(cause);
    }
}
