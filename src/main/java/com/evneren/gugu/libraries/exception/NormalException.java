/*
 * Unchecked counterpart of FatalException. It carries the same description rule, which falls back
 * to the class name when the message is empty, and the same toString with a class-name prefix.
 */
package com.evneren.gugu.libraries.exception;

import android.text.TextUtils;

public abstract class NormalException extends RuntimeException implements AnyException {
    private static final long serialVersionUID = -1391886680457967392L;

    /**
     * Package-private, so only subclasses in this package can build an exception without a
     * message.
     */
    NormalException() {
    }

    public NormalException(String detailMessage) {
        super(detailMessage);
    }

    public NormalException(Throwable cause) {
        super(cause);
    }

    public NormalException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    @Override
    public String getDescription() {
        String message = getMessage();
        // With an empty message the description reads as "class " followed by the fully qualified
        // name.
        return TextUtils.isEmpty(message) ? String.valueOf(getClass()) : message;
    }

    @Override
    public String toString() {
        // super.toString repeats the class name and message after the newline.
        return getClass().getName() + ':' + getLocalizedMessage() + "\n" + super.toString();
    }
}
