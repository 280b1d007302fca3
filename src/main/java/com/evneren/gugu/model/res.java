/*
 * Holds one res entry: a database id, an id, two thumbnail addresses, a category id, a code and a
 * name. Only the id and the two thumbnails have setters; the other fields can only be read.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class res implements Serializable {
    /**
     * db_id and id are separate values. db_id can only be read, while setId can replace id.
     */
    private int db_id;
    private int id;
    private String thumbnail;
    private String thumbnailx2;
    private int category_id;
    private String code;
    private String name;

    public int getDb_id() {
        return db_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailx2() {
        return thumbnailx2;
    }

    public void setThumbnailx2(String thumbnailx2) {
        this.thumbnailx2 = thumbnailx2;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
