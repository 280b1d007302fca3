package com.evneren.gugu.model.home;

import com.evneren.gugu.model.Groups;

import java.io.Serializable;

/**
 * A comic strip of the home screen's lists.
 */
public class HomeGroups implements Serializable {
    private String id;
    private String name;
    private String title_image;
    private String user_id;
    private String created;
    private String views;
    private String summary;

    /** The same strip as a local {@link Groups}; the name also fills the nickname. */
    public Groups copyGroups() {
        Groups groups = new Groups();
        groups.setGroup_id(id);
        groups.setCreated(created);
        groups.setName(name);
        groups.setNickname(name);
        groups.setSummary(summary);
        groups.setTitle_image(title_image);
        groups.setUser_id(user_id);
        groups.setViews(views);
        return groups;
    }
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
}
