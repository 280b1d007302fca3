/*
 * Builds a serial group record one setter at a time; there are no getters, so nothing in this
 * class reads the values back, and any field not set stays null.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A serial group as the local lists keep it (copied from a home group).
 */
public class Groups implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every field is text, including created and views, so no date or number conversion happens
     * here.
     */
    private String group_id;
    private String name;
    private String title_image;
    private String user_id;
    private String created;
    private String nickname;
    private String summary;
    private String views;

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setViews(String views) {
        this.views = views;
    }

}
