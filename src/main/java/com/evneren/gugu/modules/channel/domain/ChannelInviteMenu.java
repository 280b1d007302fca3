package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInviteMenu implements Serializable {

    private String category;
    private String tag_list;
    private String sort_list;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag_list() {
        return tag_list;
    }

    public void setTag_list(String tag_list) {
        this.tag_list = tag_list;
    }

    public String getSort_list() {
        return sort_list;
    }

    public void setSort_list(String sort_list) {
        this.sort_list = sort_list;
    }
}
