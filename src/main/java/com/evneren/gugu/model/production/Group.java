package com.evneren.gugu.model.production;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    //@@Group
    private String id;
    private String name;
    private String title_image;
    private int status;
    private List<UserProfile> fans;
    private List<SPCloudSelectView> views;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public int getStatus() {
        return status;
    }

    public List<UserProfile> getFans() {
        return fans;
    }

    public List<SPCloudSelectView> getViews() {
        return views;
    }
    //@@end Group
}
