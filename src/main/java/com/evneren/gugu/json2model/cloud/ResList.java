package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

public class ResList implements Serializable {
    //@@ResList
    private String thumbnail;
    private String name;
    private String thumbnailx2;
    private List<ResatomList> resatom_list;
    private String title;
    private int res_id;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailx2() {
        return thumbnailx2;
    }

    public void setThumbnailx2(String thumbnailx2) {
        this.thumbnailx2 = thumbnailx2;
    }

    public List<ResatomList> getResatom_list() {
        return resatom_list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRes_id() {
        return res_id;
    }

    public void setRes_id(int res_id) {
        this.res_id = res_id;
    }
    //@@end ResList
}
