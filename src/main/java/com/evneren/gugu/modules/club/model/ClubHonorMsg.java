/*
 * Serializable data for one club honor message. It holds flags and type codes, the names and ids
 * of the group, magazine and work it concerns, the text, and its author. Only has_new can be
 * changed after loading; every other field is read-only.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ClubHonorMsg implements Serializable {
    /**
     * An int flag rather than a boolean; a missing value reads as 0.
     */
    private int has_new;
    /**
     * type and sp_type are ints here, whereas ComicClubHonourData keeps the same codes as strings.
     */
    private int type;
    private int sp_type;
    private String group_name;
    private String magazine_name;
    private String work_name;
    /**
     * Ids are kept as strings, so they are compared as text with equals.
     */
    private String group_id;
    private String magazine_id;
    private String work_id;
    private String content;
    private String author_avatar;
    private String author_name;

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public int getType() {
        return type;
    }

    public int getSp_type() {
        return sp_type;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getMagazine_name() {
        return magazine_name;
    }

    public String getWork_name() {
        return work_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public String getWork_id() {
        return work_id;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public String getAuthor_name() {
        return author_name;
    }
}
