package com.evneren.gugu.json2model;

import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * A failed call's answer: its status and the message saying why.
 */
public class JMErrorData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

}
