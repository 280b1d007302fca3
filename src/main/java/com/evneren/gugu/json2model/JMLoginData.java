package com.evneren.gugu.json2model;

import com.evneren.gugu.model.data;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to logging in: its status, message and data.
 */
public class JMLoginData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private data data;

    public data getData() {
        return data;
    }

}
