/*
 * Checked base exception whose description is its message, or the class name when that is empty.
 * Its string form puts a name and message line before Throwable's usual text.
 */
package com.evneren.lib.core.exception;

import android.text.TextUtils;

public abstract class FatalException extends Exception implements AnyException {

    private static final long serialVersionUID = 5013902998200548111L;

    /**
     * Package-private, so only subclasses in this package can construct one without a message.
     */
    FatalException() {
    }

    public FatalException(String message) {
        super(message);
    }

    public FatalException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatalException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getDescription() {
        String message = getMessage();
        if (TextUtils.isEmpty(message)) {
            // String.valueOf(getClass()) gives "class " plus the full name, e.g. "class
            // com.evneren.lib.core.exception.UnsupportedVersionException".
            message = String.valueOf(getClass());
        }
        return message;
    }

    /**
     * The message appears twice: for message "bad" the result is "Name:bad", a newline, then
     * "Name: bad" from super.toString().
     */
    @Override
    public String toString() {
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
