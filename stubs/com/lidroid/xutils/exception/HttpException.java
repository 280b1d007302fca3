// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.exception;

/** A failed request: exceptionCode is the HTTP status, or 0 when no response came back. */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
