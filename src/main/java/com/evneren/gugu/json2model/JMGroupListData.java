package com.evneren.gugu.json2model;

import com.evneren.gugu.model.GroupListDataData;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to the comic strips list: its status, message and data.
 */
public class JMGroupListData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private GroupListDataData data;

    public GroupListDataData getData() {
        return data;
    }

}
