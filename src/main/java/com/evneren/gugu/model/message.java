package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class message implements Serializable {
    //@@message
    private String message;

    public String getMessage() {
        return message;
    }
    //@@end message
}
