package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class MatchGroup implements Serializable {

    private String group_id;
    private String title_image;
    private String group_name;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
