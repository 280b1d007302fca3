package com.evneren.gugu.model.topic;

import java.io.Serializable;
import java.util.List;

public class TopicComic implements Serializable {
    //@@TopicComic
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
    //@@end TopicComic
}
