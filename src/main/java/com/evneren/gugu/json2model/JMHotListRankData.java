package com.evneren.gugu.json2model;

import com.evneren.gugu.model.HotListRankData;
import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * The server's answer to the hot authors ranking: its status, message and data.
 */
public class JMHotListRankData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private HotListRankData data;

    public HotListRankData getData() {
        return data;
    }

}
