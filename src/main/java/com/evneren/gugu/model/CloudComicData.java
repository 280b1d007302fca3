package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class CloudComicData implements Serializable {
    //@@CloudComicData
    private int has_favorite;
    private String tags;
    private int likes;
    private List<SPCloudSelectView> views;
    private int has_like;
    private String content;

    public int getHas_favorite() {
        return has_favorite;
    }

    public String getTags() {
        return tags;
    }

    public int getLikes() {
        return likes;
    }

    public List<SPCloudSelectView> getViews() {
        return views;
    }

    public int getHas_like() {
        return has_like;
    }

    public String getContent() {
        return content;
    }
    //@@end CloudComicData
}
