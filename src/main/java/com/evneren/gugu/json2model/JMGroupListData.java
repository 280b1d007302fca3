package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMGroupListData implements Serializable {
    //@@JMGroupListData
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
    //@@end JMGroupListData
}
