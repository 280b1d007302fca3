package com.evneren.gugu.json2model;

import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to a verify code request: its status and message.
 */
public class JMVerifyCodeData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

}
