package com.evneren.gugu.modules.home.domain;

import java.io.Serializable;

/**
 * 相关漫画. A search hit for one comic, shown with its cover, title and author.
 */
public class SearchComicEntity implements Serializable {

    // 漫画id
    private String comic_id;
    // 封面图
    private String title_image;
    // 标题
    private String title;
    // 作者昵称
    private String nickname;

    public String getComic_id() {
        return comic_id;
    }

    public void setComic_id(String comic_id) {
        this.comic_id = comic_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
