/*
 * Serializable magazine entry with id, cover image, description, title, its club's id, logo and
 * name, and view and like counts. Id, cover, description and title have setters, so a local copy
 * can be edited. The club fields and counts are read-only.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubMagazine implements Serializable {
    private String magazine_id;
    private String title_image;
    private String desc;
    private String title;
    private String club_id;
    /**
     * Counts are ints; a missing value reads as 0.
     */
    private int views;
    private int like;
    private String club_logo_url;
    private String club_name;

    public String getMagazine_id() {
        return magazine_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getClub_id() {
        return club_id;
    }

    public int getViews() {
        return views;
    }

    public int getLike() {
        return like;
    }

    public String getClub_logo_url() {
        return club_logo_url;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
