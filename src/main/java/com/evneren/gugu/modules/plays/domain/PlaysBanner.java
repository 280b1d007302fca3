/*
 * Holds one banner's news id and thumbnail, both read-only strings.
 */
package com.evneren.gugu.modules.plays.domain;

import java.io.Serializable;
import java.util.List;

public class PlaysBanner implements Serializable {

    private String news_id;
    private String thumb;

    public String getNews_id() {
        return news_id;
    }

    public String getThumb() {
        return thumb;
    }
}
