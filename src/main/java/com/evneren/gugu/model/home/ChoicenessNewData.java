package com.evneren.gugu.model.home;

import java.io.Serializable;
import java.util.List;

public class ChoicenessNewData implements Serializable {
    //@@ChoicenessNewData
    private String title_image;
    private int category;
    private List<comics> comics;
    private List<ComicStripInfo> groups;
    private String topics;
    private String name;
    private String id;

    public String getTitle_image() {
        return title_image;
    }

    public int getCategory() {
        return category;
    }

    public List<comics> getComics() {
        return comics;
    }

    public List<ComicStripInfo> getGroups() {
        return groups;
    }

    public String getTopics() {
        return topics;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
    //@@end ChoicenessNewData
}
