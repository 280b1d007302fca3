package com.evneren.gugu.modules.home.domain;

/**
 * 相关剧标签. A drama group hit, listed among the drama results.
 */
public class SearchGroupPlaysEntity extends SearchComicPlaysEntity {

    // 剧标签id
    private String group_id;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
