package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMUserData implements Serializable {
    //@@JMUserData
    private String data;

    public String getData() {
        return data;
    }
    //@@end JMUserData
}
