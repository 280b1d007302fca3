/*
 * Holds one message's fields: comic, comment, news and type ids, user details, datetime, title,
 * comment text, status, group name, type and message, nearly all as strings. Most fields are
 * read-only. setFlag, setDatetime and setGuguUserId are the only setters, and datetime is the only
 * field that is both read and written here, so callers can replace it after the other values have
 * arrived.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class GeTui implements Serializable {
    private String comic_id;
    private String comment_id;
    private String messageType;
    /**
     * The only boolean field; it is written through setFlag and has no getter here.
     */
    private boolean flag;
    private String user_id;
    private String avatar;
    private String nickname;
    private String datetime;
    private String title;
    private String comment;
    private String status;
    private String group_name;
    private String type;
    private String message;
    private String news_id;
    private String type_id;
    /**
     * Written only by setGuguUserId; this class never reads it back.
     */
    private String guguUserId;

    public String getComic_id() {
        return comic_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getStatus() {
        return status;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setGuguUserId(String guguUserId) {
        this.guguUserId = guguUserId;
    }
}
