package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class Groups implements Serializable {
    //@@Groups
    private String group_id;
    private String name;
    private String title_image;
    private String user_id;

    public String getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getUser_id() {
        return user_id;
    }
    //@@end Groups
}
