/*
 * Checked base exception in the AnyException family. Subclasses get a description that falls back
 * to the class name when the message is empty, and a toString that prefixes the class name.
 */
package com.evneren.gugu.libraries.exception;

import android.text.TextUtils;

public abstract class FatalException extends Exception implements AnyException {
    private static final long serialVersionUID = 5013902998200548111L;

    /**
     * Package-private, so only subclasses in this package can build an exception without a
     * message.
     */
    FatalException() {
    }

    public FatalException(String detailMessage) {
        super(detailMessage);
    }

    public FatalException(Throwable throwable) {
        super(throwable);
    }

    public FatalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String getDescription() {
        String message = getMessage();
        // String.valueOf(getClass()) gives "class " followed by the fully qualified name.
        return TextUtils.isEmpty(message) ? String.valueOf(getClass()) : message;
    }

    @Override
    public String toString() {
        // super.toString already contains the class name and message, so both appear twice in the
        // output.
        return getClass().getName() + ":" + getLocalizedMessage() + "\n" + super.toString();
    }
}
