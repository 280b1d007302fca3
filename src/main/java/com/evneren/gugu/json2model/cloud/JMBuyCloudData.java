package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

public class JMBuyCloudData implements Serializable {
    //@@JMBuyCloudData
    private int status;
    private String data;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
    //@@end JMBuyCloudData
}
