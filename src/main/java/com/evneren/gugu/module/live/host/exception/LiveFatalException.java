/*
 * Checked LiveException subclass whose constructors only forward to the matching superclass ones,
 * so callers can catch it separately.
 */
package com.evneren.gugu.module.live.host.exception;

/**
 * 不可恢复性异常
 */
public class LiveFatalException extends LiveException {

    /**
     * A fixed serial version keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 9034432453806901147L;

    public LiveFatalException() {
    }

    public LiveFatalException(String message) {
        super(message);
    }

    public LiveFatalException(String message, Throwable cause) {
        super(message, cause);
    }

    public LiveFatalException(Throwable cause) {
        super(cause);
    }
}
