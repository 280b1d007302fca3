/*
 * Holds one contributed work: title image, title, category list, view count, last episode number
 * and title, type and group id. The counts are kept as strings. getCategory returns the held list
 * itself, which is null if it was never filled.
 */
package com.evneren.gugu.modules.plays.domain;

import java.io.Serializable;
import java.util.List;

public class PlaysContribute implements Serializable {

    private String title_image;
    private String title;
    private List<String> category;
    private String view_num;
    private String last_num;
    private String last_drama_title;
    private String type;
    private String group_id;

    public String getTitle_image() {
        return title_image;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getCategory() {
        return category;
    }

    public String getView_num() {
        return view_num;
    }

    public String getLast_num() {
        return last_num;
    }

    public String getLast_drama_title() {
        return last_drama_title;
    }

    public String getType() {
        return type;
    }

    public String getGroup_id() {
        return group_id;
    }
}
