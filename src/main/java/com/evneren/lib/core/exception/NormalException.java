/*
 * Unchecked counterpart of FatalException with the same description fallback and string form, so
 * callers need not declare it.
 */
package com.evneren.lib.core.exception;

import android.text.TextUtils;

public abstract class NormalException extends RuntimeException implements AnyException {

    private static final long serialVersionUID = -1391886680457967392L;

    /**
     * Package-private, so subclasses outside this package must pass a message or cause.
     */
    NormalException() {
    }

    public NormalException(String message) {
        super(message);
    }

    public NormalException(String message, Throwable cause) {
        super(message, cause);
    }

    public NormalException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getDescription() {
        String message = getMessage();
        // Both null and "" count as empty here and fall back to the class text.
        if (TextUtils.isEmpty(message)) {
            message = String.valueOf(getClass());
        }
        return message;
    }

    /**
     * With a null message this yields "Name:null", a newline, then just "Name", since Throwable
     * omits a null message.
     */
    @Override public String toString() {
        // noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append(getClass().getName())
                .append(":")
                .append(getLocalizedMessage())
                .append("\n")
                .append(super.toString())
                .toString();
    }
}
