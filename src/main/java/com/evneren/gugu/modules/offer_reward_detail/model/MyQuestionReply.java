/*
 * Plain serializable record of one reply: the comment text plus the related question's
 * description, status, remaining time and flags, each held in a field with a matching getter and
 * setter. There is no constructor, so every String starts as null and every int as 0 until its
 * setter runs. The class checks no ranges and no links between fields.
 */
package com.evneren.gugu.modules.offer_reward_detail.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes previously serialized instances unreadable.
 */
public class MyQuestionReply implements Serializable {

    private String comment_content;
    private String user_id;
    private String comic_id;
    private int is_top;
    private int type;
    private String reward_question_id;
    private String question_desc;
    private int status;
    /**
     * Kept as a String exactly as supplied; nothing here parses it or counts it down.
     */
    private String remaining_time;
    private String nickname;
    private int has_accept;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getComic_id() {
        return comic_id;
    }

    public void setComic_id(String comic_id) {
        this.comic_id = comic_id;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReward_question_id() {
        return reward_question_id;
    }

    public void setReward_question_id(String reward_question_id) {
        this.reward_question_id = reward_question_id;
    }

    public String getQuestion_desc() {
        return question_desc;
    }

    public void setQuestion_desc(String question_desc) {
        this.question_desc = question_desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getHas_accept() {
        return has_accept;
    }

    public void setHas_accept(int has_accept) {
        this.has_accept = has_accept;
    }
}
