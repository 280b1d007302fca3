/*
 * Serializable summary of one club: id, logo, name, and its current and allowed member counts.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClub implements Serializable {
    private String club_id;
    private String logo_url;
    private String name;
    /**
     * Both counts are ints, so a missing value reads as 0; for example, 18 of 20 means two places
     * are left.
     */
    private int member_num;
    private int allow_member_num;

    public String getClub_id() {
        return club_id;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getName() {
        return name;
    }

    public int getMember_num() {
        return member_num;
    }

    public int getAllow_member_num() {
        return allow_member_num;
    }
}
