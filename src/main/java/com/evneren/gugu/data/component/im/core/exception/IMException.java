package com.evneren.gugu.data.component.im.core.exception;

/**
 * A failure of the IM layer, with the IM service's error code when it gave one.
 */
public class IMException extends Exception {
    private final int code;

    public IMException(String message) {
        this(message, 0);
    }

    public IMException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
