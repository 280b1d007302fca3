/*
 * One bar a post can be published to, as read from a response: its identity, display text, title
 * image, and membership and fan numbers. Every field is read-only except select, which callers may
 * flip and which is false until set.
 */
package com.evneren.gugu.modules.weibo.domain;

import java.io.Serializable;

public class SelectComicPostBar implements Serializable {
    private int type;
    private String region_id;
    private String title;
    private boolean select;
    private int is_member;
    private int fans_num;
    private String desc;
    private String title_image;

    public int getType() {
        return type;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getIs_member() {
        return is_member;
    }

    public int getFans_num() {
        return fans_num;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle_image() {
        return title_image;
    }
}
