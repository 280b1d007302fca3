package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class res implements Serializable {
    //@@res
    private String db_id;
    private String id;
    private String thumbnail;
    private String thumbnailx2;
    private String category_id;
    private String code;
    private String name;

    public String getDb_id() {
        return db_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getCategory_id() {
        return category_id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    //@@end res
}
