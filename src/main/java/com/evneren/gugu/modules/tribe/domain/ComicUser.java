/*
 * Serializable user profile as shown beside comments: identity, display fields, several int flags
 * and counters, and text such as a trainee description. Setters store values exactly as given with
 * no range checks, so flags such as is_vip or is_tutor can hold any int. MyTutor extends it, while
 * ProCommentItem and UserProComment each hold one as their user.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class ComicUser implements Serializable {

    private int is_vip;

    private int is_tutor;

    /**
     * The id is a String, unlike the int flags, and is stored as given.
     */
    private String user_id;

    private String avatar;

    private int user_level;

    private String nickname;

    private int fame_value;

    private String trainee_desc;

    /**
     * ProCommentItem has its own apply_status field; the two values are separate and nothing here
     * keeps them in sync.
     */
    private int apply_status;

    /**
     * Kept as a String; nothing here parses or compares it as a time.
     */
    private String last_comment_time;

    private String username;

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getIs_tutor() {
        return is_tutor;
    }

    public void setIs_tutor(int is_tutor) {
        this.is_tutor = is_tutor;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFame_value() {
        return fame_value;
    }

    public void setFame_value(int fame_value) {
        this.fame_value = fame_value;
    }

    public String getTrainee_desc() {
        return trainee_desc;
    }

    public void setTrainee_desc(String trainee_desc) {
        this.trainee_desc = trainee_desc;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public String getLast_comment_time() {
        return last_comment_time;
    }

    public void setLast_comment_time(String last_comment_time) {
        this.last_comment_time = last_comment_time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
