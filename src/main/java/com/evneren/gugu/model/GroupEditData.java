package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class GroupEditData implements Serializable {
    //@@GroupEditData
    private String data;

    public String getData() {
        return data;
    }
    //@@end GroupEditData
}
