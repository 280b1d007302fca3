/*
 * Holds a list of PosNewsInfo entries under the field news.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 在公告获取的数据
 */
public class PosNewsData implements Serializable {
    /**
     * The int literal 1 is widened to the long that the field requires.
     */
    private static final long serialVersionUID = 1;

    private List<PosNewsInfo> news;

    public List<PosNewsInfo> getNews() {
        return news;
    }

    public void setNews(List<PosNewsInfo> news) {
        this.news = news;
    }
}
