package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMErrorData implements Serializable {
    //@@JMErrorData
    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
    //@@end JMErrorData
}
