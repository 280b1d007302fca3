/*
 * Serializable, fully mutable record of one comic group in a magazine stage: group id, cover,
 * title and author, each with a getter and a setter, so callers can build or edit entries
 * themselves.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class MagazineStageComicGroup implements Serializable {
    /**
     * group_id is a string here, as in the other magazine group records.
     */
    private String group_id;
    private String title_image;
    private String title;
    private String author;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
