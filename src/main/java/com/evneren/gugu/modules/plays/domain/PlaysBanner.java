package com.evneren.gugu.modules.plays.domain;

import java.io.Serializable;
import java.util.List;

public class PlaysBanner implements Serializable {

    private String news_id;
    private String thumb;

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
