package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class PosNewsInfo implements Serializable {
    //@@PosNewsInfo
    private String title;
    private String id;
    private String body;
    private String likes;
    private String comments;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getLikes() {
        return likes;
    }

    public String getComments() {
        return comments;
    }
    //@@end PosNewsInfo
}
