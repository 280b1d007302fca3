package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMHotListRankData implements Serializable {
    //@@JMHotListRankData
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
    //@@end JMHotListRankData
}
