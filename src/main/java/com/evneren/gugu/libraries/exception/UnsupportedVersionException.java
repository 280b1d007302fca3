/*
 * Checked FatalException subclass that requires a message and optionally a cause. It inherits the
 * class-name fallback for its description.
 */
package com.evneren.gugu.libraries.exception;

public class UnsupportedVersionException extends FatalException {
    public UnsupportedVersionException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportedVersionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
