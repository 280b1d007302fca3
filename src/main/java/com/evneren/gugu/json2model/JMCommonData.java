package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMCommonData implements Serializable {
    //@@JMCommonData
    private int status;
    private String message;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
    //@@end JMCommonData
}
