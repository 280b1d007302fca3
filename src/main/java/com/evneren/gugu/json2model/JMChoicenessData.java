package com.evneren.gugu.json2model;

import com.evneren.gugu.model.ChoicenessData;
import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the featured comics of a type: its status, message and data.
 */
public class JMChoicenessData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private List<ChoicenessData> data;

    public List<ChoicenessData> getData() {
        return data;
    }

}
