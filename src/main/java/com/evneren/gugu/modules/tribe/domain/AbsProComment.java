/*
 * Abstract Serializable base holding the fields that every listed professional comment shares: its
 * id, score, level, message text, creation time, day, like count and has_like. Subclasses only add
 * what the comment is paired with. Every field has a getter and a setter, so a loaded comment can
 * be changed in place, for example its like count and has_like.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

/**
 * Base of the professional comments as listed: paired with their comic (ComicProComment), with
 * their author (UserProComment) or with both (ProCommentItem).
 */
public abstract class AbsProComment implements Serializable {
    private String comic_comment_id;
    /**
     * Score is an int, while level is kept as a string exactly as it was read.
     */
    private int score;
    private String level;
    private String message;
    private String create_time;
    private String day;
    private int like_num;
    /**
     * has_like is kept as an int, and this class gives its values no meaning.
     */
    private int has_like;

    public String getComic_comment_id() {
        return comic_comment_id;
    }

    public void setComic_comment_id(String comic_comment_id) {
        this.comic_comment_id = comic_comment_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }
}
