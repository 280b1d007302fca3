/*
 * Checked FatalException that carries an integer flag classifying the upload failure. The
 * constants are the known flag values, and the given flag is stored without validation.
 */
package com.evneren.gugu.libraries.exception;

public class UploadException extends FatalException {

    public static final int ERROR_FLAG_UNKNOWN = -1;
    public static final int ERROR_FLAG_AUTH_FAILED = 0;
    public static final int ERROR_FLAG_UNSUPPORTED_TYPE = 1;
    public static final int ERROR_FLAG_INVALID_DATA = 2;
    public static final int ERROR_FLAG_NEED_RETRY = 3;
    public static final int ERROR_FLAG_CANCELLED = 4;

    /**
     * Every constructor overwrites this, so it equals ERROR_FLAG_UNKNOWN only when a caller passes
     * that value.
     */
    private int errorFlag = ERROR_FLAG_UNKNOWN;

    public UploadException(int errorFlag, String detailMessage) {
        super(detailMessage);

        this.errorFlag = errorFlag;
    }

    /**
     * With only a cause, the standard Exception constructor sets the message to the cause's
     * toString, and getDescription returns that message.
     */
    public UploadException(int errorFlag, Throwable throwable) {
        super(throwable);

        this.errorFlag = errorFlag;
    }

    public UploadException(int errorFlag, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

        this.errorFlag = errorFlag;
    }

    public int getErrorFlag() {
        return errorFlag;
    }
}
