/*
 * One comment: its author's user id, avatar and nickname, the message, its creation time, the user
 * it replies to, and two int ids. id, avatar, nickname, message and commenter_id have setters,
 * while user_id, reply_to_user and created are read-only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class comment implements Serializable {
    private String user_id;
    private int id;
    private String avatar;
    private String reply_to_user;
    private String nickname;
    private String message;
    private String created;
    /**
     * An int, kept separately from the string user_id above; nothing here keeps the two equal.
     */
    private int commenter_id;

    public String getUser_id() {
        return user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReply_to_user() {
        return reply_to_user;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated() {
        return created;
    }

    public int getCommenter_id() {
        return commenter_id;
    }

    public void setCommenter_id(int commenter_id) {
        this.commenter_id = commenter_id;
    }
}
