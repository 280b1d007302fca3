package com.evneren.gugu.json2model;

import com.evneren.gugu.model.NewComerPhotoData;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to the newcomers list: its status, message and data.
 */
public class JMNewComerPhotoListData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private NewComerPhotoData data;

    public NewComerPhotoData getData() {
        return data;
    }

}
