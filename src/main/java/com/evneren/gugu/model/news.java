package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class news implements Serializable {
    //@@news
    private String feature_image;
    private IMMessageBody body;
    private int type;
    private String type_id;
    private String title;
    private String id;
    private String comments;
    private int likes;

    public String getFeature_image() {
        return feature_image;
    }

    public IMMessageBody getBody() {
        return body;
    }

    public int getType() {
        return type;
    }

    public String getType_id() {
        return type_id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getComments() {
        return comments;
    }

    public int getLikes() {
        return likes;
    }
    //@@end news
}
