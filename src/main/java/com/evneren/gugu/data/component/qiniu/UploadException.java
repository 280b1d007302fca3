package com.evneren.gugu.data.component.qiniu;

/**
 * An upload failure of the qiniu upload managers; the error flags are those of
 * {@link com.evneren.gugu.libraries.exception.UploadException}.
 */
public class UploadException extends com.evneren.gugu.libraries.exception.UploadException {

    public UploadException(int errorFlag, String detailMessage) {
        super(errorFlag, detailMessage);
    }
}
