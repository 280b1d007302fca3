package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelHistory implements Serializable {

    private String date;
    private String content_list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent_list() {
        return content_list;
    }

    public void setContent_list(String content_list) {
        this.content_list = content_list;
    }
}
