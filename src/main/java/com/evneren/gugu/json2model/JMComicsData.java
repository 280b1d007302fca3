package com.evneren.gugu.json2model;

import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to a comic's details: its status, message and data.
 */
public class JMComicsData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private comics data;

    public comics getData() {
        return data;
    }

}
