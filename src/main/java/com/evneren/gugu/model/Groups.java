/*
 * A comic strip's record: group id, name, title image, user id, created, nickname, summary and
 * views, all strings. The first four have getters and setters. HomeGroups.copyGroups builds one by
 * calling every setter and passes the strip's name as both name and nickname.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class Groups implements Serializable {
    private String group_id;
    private String name;
    private String title_image;
    private String user_id;
    private String created;
    private String nickname;
    private String summary;
    private String views;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Has no getter here; created, nickname, summary and views are only written in this class.
     */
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
