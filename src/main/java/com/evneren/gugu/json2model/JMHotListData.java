package com.evneren.gugu.json2model;

import com.evneren.gugu.model.HotListData;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to the hot authors list: its status, message and data.
 */
public class JMHotListData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private HotListData data;

    public HotListData getData() {
        return data;
    }

}
