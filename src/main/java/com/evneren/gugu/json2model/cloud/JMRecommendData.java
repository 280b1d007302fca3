package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

public class JMRecommendData implements Serializable {
    //@@JMRecommendData
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
    //@@end JMRecommendData
}
