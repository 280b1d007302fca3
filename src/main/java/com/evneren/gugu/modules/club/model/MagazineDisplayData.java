/*
 * Serializable data for a magazine as shown to a reader: title, cover, description, instalment
 * count, the club it belongs to, and the reader's subscription state and follower count. Only
 * has_subscribe and subscribe_num have setters, so a follow or unfollow can be reflected in place
 * while every other field stays as loaded.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class MagazineDisplayData implements Serializable {
    private String title;
    private String title_image;
    private String desc;
    /**
     * MagazineHeadView.setReadFollowText reads 0 as not subscribed and any other value as
     * subscribed.
     */
    private int has_subscribe;
    private int subscribe_num;
    private String club_image;
    private String club_title;
    private int instalments_num;
    private String club_id;
    private String magazine_id;

    public String getTitle() {
        return title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getDesc() {
        return desc;
    }

    public int getHas_subscribe() {
        return has_subscribe;
    }

    public void setHas_subscribe(int has_subscribe) {
        this.has_subscribe = has_subscribe;
    }

    public int getSubscribe_num() {
        return subscribe_num;
    }

    public void setSubscribe_num(int subscribe_num) {
        this.subscribe_num = subscribe_num;
    }

    public String getClub_image() {
        return club_image;
    }

    public String getClub_title() {
        return club_title;
    }

    public int getInstalments_num() {
        return instalments_num;
    }

    public String getClub_id() {
        return club_id;
    }

    public String getMagazine_id() {
        return magazine_id;
    }
}
