/*
 * A comic strip's name, group id, user id, views, title image, summary and nickname. All seven
 * fields are strings with getters only, so group_id and views must be parsed before any numeric
 * use.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class ComicStripInfo implements Serializable {
    private String name;
    private String group_id;
    private String user_id;
    private String views;
    private String title_image;
    private String summary;
    private String nickname;

    public String getName() {
        return name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getViews() {
        return views;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getSummary() {
        return summary;
    }

    public String getNickname() {
        return nickname;
    }
}
