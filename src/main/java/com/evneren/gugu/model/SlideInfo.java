/*
 * A slide's title image, group id, user id and name, all strings read through getters only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class SlideInfo implements Serializable {
    private String title_image;
    private String group_id;
    private String user_id;
    private String name;

    public String getTitle_image() {
        return title_image;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }
}
