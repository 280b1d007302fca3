/*
 * A comic's title image, title, id, likes and comments, each stored as a string and read through
 * getters only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class ComicInfo implements Serializable {
    private String title_image;
    private String title;
    /**
     * A string id, unlike the int id in comics.
     */
    private String id;
    private String likes;
    private String comments;

    public String getTitle_image() {
        return title_image;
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
