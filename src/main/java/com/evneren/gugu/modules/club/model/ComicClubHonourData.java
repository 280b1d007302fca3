/*
 * Serializable record of one club honour entry: type and sub-type codes, title, creation time,
 * text and group id. Unlike ClubHonorMsg, its type codes are strings, so they must be compared
 * with equals rather than ==.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubHonourData implements Serializable {
    private String type;
    private String sp_type;
    private String title;
    private String created;
    private String content;
    private String group_id;

    public String getType() {
        return type;
    }

    public String getSp_type() {
        return sp_type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public String getGroup_id() {
        return group_id;
    }
}
