package com.evneren.gugu.data.component.im.core.exception;

public class IMException {

    public IMException(String text) {
        // MANUAL
    }
    public IMException(String text, int value) {
        // MANUAL
    }
}
