package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

public class JMData implements Serializable {
    //@@JMData
    private int status;

    public int getStatus() {
        return status;
    }
    //@@end JMData
}
