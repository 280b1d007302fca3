/*
 * Holds one drama search result: id, cover, title and author nickname. SearchGroupPlaysEntity
 * extends it with a group_id, so group hits can sit in the same drama result list. The fields are
 * private, so the subclass reaches them only through these accessors.
 */
package com.evneren.gugu.modules.home.domain;

import java.io.Serializable;

/**
 * 相关剧. A search hit for one drama.
 */
public class SearchComicPlaysEntity implements Serializable {

    // 剧id
    private String drama_id;
    // 封面图
    private String title_image;
    // 标题
    private String title;
    // 作者昵称
    private String nickname;

    /**
     * The id of the drama itself; a SearchGroupPlaysEntity carries its own group id as well.
     */
    public String getDrama_id() {
        return drama_id;
    }

    public void setDrama_id(String drama_id) {
        this.drama_id = drama_id;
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
