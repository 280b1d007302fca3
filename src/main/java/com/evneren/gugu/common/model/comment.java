/*
 * Serializable holder for one comment: its numeric id, the commenting user's id, nickname and
 * avatar, and the message text. Each has a plain getter and setter with no checks, so any field
 * may stay null or 0.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * One comment on a comic, as the comic lists show the latest ones.
 */
public class comment implements Serializable {
    /**
     * It is fixed so Java serialization accepts saved copies while the fields keep compatible
     * types.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String user_id;
    private String nickname;
    private String avatar;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
