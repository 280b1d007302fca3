package com.evneren.gugu.json2model;

import com.evneren.gugu.model.message;
import com.evneren.gugu.model.user;

import java.io.Serializable;

/**
 * The server's answer to uploading an avatar: its status, message and data.
 */
public class JMPhotoData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private user data;

    public user getData() {
        return data;
    }

}
