/*
 * A news item: feature image, body, type and type_id, title, id, likes and comments, all strings
 * read through getters only. Unlike PosNewsInfo, it carries the feature image and type fields.
 * data lists these under news.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class news implements Serializable {
    private String feature_image;
    private String body;
    private String type;
    private String type_id;
    private String title;
    private String id;
    private String likes;
    private String comments;

    public String getFeature_image() {
        return feature_image;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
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

    public String getLikes() {
        return likes;
    }

    public String getComments() {
        return comments;
    }
}
