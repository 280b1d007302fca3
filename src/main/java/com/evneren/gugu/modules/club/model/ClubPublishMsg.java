/*
 * Serializable record of one published club message: id, type, region, the sender's avatar,
 * identity level and nickname, text, extra text and image. All fields are read-only.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ClubPublishMsg implements Serializable {
    private String message_id;
    private int type;
    private String region_id;
    private String avatar;
    private int identityLevel;
    private String nickname;
    private String content;
    private String sp_content;
    private String message_img;

    public String getMessage_id() {
        return message_id;
    }

    public int getType() {
        return type;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getSp_content() {
        return sp_content;
    }

    public String getMessage_img() {
        return message_img;
    }
}
