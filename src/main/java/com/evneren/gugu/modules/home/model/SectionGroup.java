/*
 * Holds one serial listed in a section, with its id, name, cover and author nickname, through
 * plain accessors with no checks.
 */
package com.evneren.gugu.modules.home.model;

/**
 * One serial listed in a section.
 */
public class SectionGroup {

    // 作品id
    private String group_id;
    // 作品名
    private String group_name;
    // 封面
    private String title_image;
    // 作者昵称
    private String nickname;

    /**
     * A String id; it is null until it is set.
     */
    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
