package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMComicsData implements Serializable {
    //@@JMComicsData
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
    //@@end JMComicsData
}
