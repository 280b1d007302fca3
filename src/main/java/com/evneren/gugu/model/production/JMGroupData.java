package com.evneren.gugu.model.production;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the user's comic strips: its status, message and data.
 */
public class JMGroupData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private List<Group> data;

    public List<Group> getData() {
        return data;
    }

}
