package com.evneren.gugu.modules.home.domain;

/**
 * 相关标签. A comic group hit; it shares the comic rows' cover, title and author, so the comic
 * result list can hold both.
 */
public class SearchGroupEntity extends SearchComicEntity {

    // 标签id
    private String group_id;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
