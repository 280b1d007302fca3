/*
 * A news item's title, id, body, likes and comments, all strings with getters only. Unlike news,
 * it has no type, type_id or feature image.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class PosNewsInfo implements Serializable {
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
}
