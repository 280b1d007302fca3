/*
 * Read-only Serializable summary of one homework comic: its cover image, title, comic id and
 * status. The like count is kept as a String, not a number.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class Homework implements Serializable {
    private String title_image;
    private String title;
    private String comic_id;
    private int status;
    private String likes;

    public String getTitle_image() {
        return title_image;
    }

    public String getTitle() {
        return title;
    }

    public String getComic_id() {
        return comic_id;
    }

    public int getStatus() {
        return status;
    }

    public String getLikes() {
        return likes;
    }
}
