package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * The message part of a reply: a key naming the case and the text to show.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String message;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
