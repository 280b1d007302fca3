package com.evneren.gugu.data.component.qiniu;

public class UploadException {

    public UploadException(int value, String text) {
        // MANUAL
    }
}
