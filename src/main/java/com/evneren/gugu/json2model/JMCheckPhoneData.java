package com.evneren.gugu.json2model;

import com.evneren.gugu.model.CheckPhone;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to checking a phone number: its status, message and data.
 */
public class JMCheckPhoneData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private CheckPhone data;

    public CheckPhone getData() {
        return data;
    }

}
