package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMRegisterData implements Serializable {
    //@@JMRegisterData
    private int status;

    public int getStatus() {
        return status;
    }
    //@@end JMRegisterData
}
