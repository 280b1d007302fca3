/*
 * Holds one recommended club post as an image, its text and the weibo_id it points to, all
 * read-only.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class ClubRecommend implements Serializable {
    private String img;
    private String content;
    private String weibo_id;

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public String getWeibo_id() {
        return weibo_id;
    }
}
