package com.evneren.gugu.json2model;

import com.evneren.gugu.model.CloudComicInfo;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to the cloud comics of a day: its status, message and data.
 */
public class JMCloudComicData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private CloudComicInfo data;

    public CloudComicInfo getData() {
        return data;
    }

}
