/*
 * A cloud comic's has_favorite, tags, likes, views and has_like values, all strings, plus its
 * content as a list of CloudComicsContent images. It has getters only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class CloudComicData implements Serializable {
    private String has_favorite;
    private String tags;
    private String likes;
    private String views;
    private String has_like;
    private List<CloudComicsContent> content;

    public String getHas_favorite() {
        return has_favorite;
    }

    public String getTags() {
        return tags;
    }

    public String getLikes() {
        return likes;
    }

    public String getViews() {
        return views;
    }

    public String getHas_like() {
        return has_like;
    }

    public List<CloudComicsContent> getContent() {
        return content;
    }
}
