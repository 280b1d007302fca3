package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class PosNewsInfo implements Serializable {
    //@@PosNewsInfo
    private String comments;
    private int likes;
    private IMMessageBody body;
    private String id;
    private String title;

    public String getComments() {
        return comments;
    }

    public int getLikes() {
        return likes;
    }

    public IMMessageBody getBody() {
        return body;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
    //@@end PosNewsInfo
}
