/*
 * Serializable record of one serial group that holds every value as text except the unread notice
 * count. Id, name, cover and status have both a getter and a setter. User id, created, summary and
 * views can only be set, and featured time and notice count can only be read.
 */
package com.evneren.gugu.common.model.production;

import java.io.Serializable;

/**
 * A serial group of the user: cover, state, featured time and unread notices.
 */
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title_image;
    /**
     * Numeric state of the group.
     */
    private String status;
    private String user_id;
    private String created;
    private String summary;
    private String views;
    private String featured_time;
    /**
     * This is the only numeric field; it stays 0 when no count is filled in, so 0 does not tell
     * "none" from "not sent".
     */
    private int noti_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The state is taken as text and is neither parsed nor checked here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getFeatured_time() {
        return featured_time;
    }

    public int getNoti_count() {
        return noti_count;
    }

}
