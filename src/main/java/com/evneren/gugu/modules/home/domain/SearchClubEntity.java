/*
 * Holds one club search result: id, name, logo, logo frame, member count and member limit. The
 * accessors only read and write the fields. Both counts are stored as Strings while the frame is
 * an int, so they behave differently when missing: the counts are null, and the frame is 0.
 */
package com.evneren.gugu.modules.home.domain;

import java.io.Serializable;

/**
 * 相关公会. A search hit for one comic club.
 */
public class SearchClubEntity implements Serializable {

    // 公会id
    private String club_id;
    // 公会名
    private String name;
    // 公会logo
    private String logo_url;
    // logo边框
    private int logo_frame;
    // 成员数
    private String member_num;
    // 成员上限
    private String allow_member_num;

    public String getClub_id() {
        return club_id;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    /**
     * An int, so it reads 0 when it has never been set.
     */
    public int getLogo_frame() {
        return logo_frame;
    }

    public void setLogo_frame(int logo_frame) {
        this.logo_frame = logo_frame;
    }

    /**
     * A String: compare counts only after parsing them, because as text "9" sorts after "10".
     */
    public String getMember_num() {
        return member_num;
    }

    public void setMember_num(String member_num) {
        this.member_num = member_num;
    }

    /**
     * Also a String; dividing or comparing it with member_num requires parsing both values first.
     */
    public String getAllow_member_num() {
        return allow_member_num;
    }

    public void setAllow_member_num(String allow_member_num) {
        this.allow_member_num = allow_member_num;
    }
}
