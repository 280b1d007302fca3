/*
 * Holds one list of PosNewsInfo entries under the field news, with plain accessors.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class PosNewsData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private List<PosNewsInfo> news;
    
    public List<PosNewsInfo> getNews() {
        return news;
    }
    
    public void setNews(List<PosNewsInfo> news) {
        this.news = news;
    }
}
