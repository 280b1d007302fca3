/*
 * Serializable holder for a comic's neighbouring comic ids and for its club's name, image, logo
 * frame, id and follow state. It only stores and returns these values and derives nothing from
 * them.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;

public class PlanComicInfo implements Serializable{
    /**
     * The neighbouring comic ids are strings, unlike the int work and club ids, and they stay null
     * when never set.
     */
    private String prev_comic_id;
    private String next_comic_id;
    private String club_name;
    private int work_id;
    private int club_id;
    private String club_image;
    /**
     * Kept as a plain int; the class attaches no meaning to its values.
     */
    private int club_logo_frame;
    /**
     * Kept as the int it is set with rather than a boolean, and the class gives its values no
     * meaning.
     */
    private int has_follow;

    public String getPrev_comic_id() {
        return prev_comic_id;
    }

    public void setPrev_comic_id(String prev_comic_id) {
        this.prev_comic_id = prev_comic_id;
    }

    public String getNext_comic_id() {
        return next_comic_id;
    }

    public void setNext_comic_id(String next_comic_id) {
        this.next_comic_id = next_comic_id;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }

    public int getClub_id() {
        return club_id;
    }

    public void setClub_id(int club_id) {
        this.club_id = club_id;
    }

    public String getClub_image() {
        return club_image;
    }

    public void setClub_image(String club_image) {
        this.club_image = club_image;
    }

    public int getClub_logo_frame() {
        return club_logo_frame;
    }

    public void setClub_logo_frame(int club_logo_frame) {
        this.club_logo_frame = club_logo_frame;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }
}
