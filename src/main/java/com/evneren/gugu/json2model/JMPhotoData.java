package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMPhotoData implements Serializable {
    //@@JMPhotoData
    private String data;

    public String getData() {
        return data;
    }
    //@@end JMPhotoData
}
