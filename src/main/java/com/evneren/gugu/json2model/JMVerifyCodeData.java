package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMVerifyCodeData implements Serializable {
    //@@JMVerifyCodeData
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
    //@@end JMVerifyCodeData
}
