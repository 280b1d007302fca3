/*
 * Read-only record of one of the user's comic strips, as listed in JMGroupData's data: its id,
 * name, title image, status, and fan and view counts, all held as text with no setters.
 */
package com.evneren.gugu.model.production;

import java.io.Serializable;

public class Group implements Serializable {
    private String id;
    private String name;
    private String title_image;
    private String status;
    private String fans;
    private String views;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getStatus() {
        return status;
    }

    public String getFans() {
        return fans;
    }

    public String getViews() {
        return views;
    }
}
