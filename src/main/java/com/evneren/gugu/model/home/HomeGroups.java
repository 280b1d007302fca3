package com.evneren.gugu.model.home;

import java.io.Serializable;
import java.util.List;

public class HomeGroups implements Serializable {
    //@@HomeGroups
    private String name;
    private String summary;
    private String title_image;
    private String pos_created;

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getPos_created() {
        return pos_created;
    }
    //@@end HomeGroups
}
