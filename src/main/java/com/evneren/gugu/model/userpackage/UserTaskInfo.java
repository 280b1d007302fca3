/*
 * Flat record of eight string values with plain getters and setters, one pair for each field. No
 * value is parsed, validated or derived, so counts or flags stored here stay text until a caller
 * converts them. It is Serializable, so it can be passed whole between components.
 */
package com.evneren.gugu.model.userpackage;

import java.io.Serializable;

public class UserTaskInfo implements Serializable{
    private String comic_publish;
    private String comic_share;
    private String follow_by;
    private String comment_by;
    private String like_comic_by;
    private String day_sign;
    /**
     * This is the only field in camelCase, so any key-based mapping has to use this exact
     * spelling.
     */
    private String shareApp;
    /**
     * Stored as an unparsed string; the code here does not fix its format.
     */
    private String time;

    public String getComic_publish() {
        return comic_publish;
    }

    public void setComic_publish(String comic_publish) {
        this.comic_publish = comic_publish;
    }

    public String getComic_share() {
        return comic_share;
    }

    public void setComic_share(String comic_share) {
        this.comic_share = comic_share;
    }

    public String getFollow_by() {
        return follow_by;
    }

    public void setFollow_by(String follow_by) {
        this.follow_by = follow_by;
    }

    public String getComment_by() {
        return comment_by;
    }

    public void setComment_by(String comment_by) {
        this.comment_by = comment_by;
    }

    public String getLike_comic_by() {
        return like_comic_by;
    }

    public void setLike_comic_by(String like_comic_by) {
        this.like_comic_by = like_comic_by;
    }

    public String getDay_sign() {
        return day_sign;
    }

    public void setDay_sign(String day_sign) {
        this.day_sign = day_sign;
    }

    public String getShareApp() {
        return shareApp;
    }

    public void setShareApp(String shareApp) {
        this.shareApp = shareApp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
