/*
 * An entry with a title image, category, comics, groups, topics, name and id, each one a string
 * read through its getter. comics, groups and topics are plain strings here, not lists.
 */
package com.evneren.gugu.model.home;

import java.io.Serializable;

public class ChoicenessNewData implements Serializable {
    private String title_image;
    private String category;
    private String comics;
    private String groups;
    private String topics;
    private String name;
    private String id;

    public String getTitle_image() {
        return title_image;
    }

    public String getCategory() {
        return category;
    }

    public String getComics() {
        return comics;
    }

    public String getGroups() {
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
}
