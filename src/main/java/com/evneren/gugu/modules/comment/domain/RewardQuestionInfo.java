/*
 * Serializable record of a reward question: its id, description, timing, status, reward and
 * acceptance values, top flag, a nickname, an answered flag and an embedded comic summary, plus an
 * exceptionCode field. Every field is exposed through plain getters and setters.
 */
package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

public class RewardQuestionInfo implements Serializable {
    private String reward_question_id;
    private String question_desc;
    /**
     * duration is held as a long while remaining_time is kept as text; no method here converts
     * between them.
     */
    private long duration;
    private int status;
    private String remaining_time;
    private String reward_id;
    private int reward_type;
    private int reward_value;
    private int accept_value;
    private int exp_value;
    private int is_top;
    private String nickname;
    private int has_answser;
    private int exceptionCode;
    public ComicInfo comic_info;
    /**
     * A non-static inner class, so each ComicInfo made in code needs an enclosing
     * RewardQuestionInfo and holds a reference to it, which Java serialization writes along with
     * it.
     */
    public class ComicInfo implements Serializable {
        public String comic_id;
        public String title;
        public String title_image;
    }
    /**
     * NULL and ERROR are the int constants 1 and 2; this class only stores exceptionCode and never
     * compares it with them.
     */
    public static final int NULL = 1;
    public static final int ERROR = 2;

    public void setReward_question_id(String reward_question_id) {
        this.reward_question_id = reward_question_id;
    }

    public void setQuestion_desc(String question_desc) {
        this.question_desc = question_desc;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public void setReward_value(int reward_value) {
        this.reward_value = reward_value;
    }

    public void setAccept_value(int accept_value) {
        this.accept_value = accept_value;
    }

    public void setExp_value(int exp_value) {
        this.exp_value = exp_value;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReward_question_id() {
        return reward_question_id;
    }

    public String getQuestion_desc() {
        return question_desc;
    }

    public long getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public String getReward_id() {
        return reward_id;
    }

    public int getReward_type() {
        return reward_type;
    }

    public int getReward_value() {
        return reward_value;
    }

    public int getAccept_value() {
        return accept_value;
    }

    public int getExp_value() {
        return exp_value;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The answered flag lives in the field has_answser while its getter and setter use the name
     * has_answer, so anything that maps by field name sees has_answser.
     */
    public int getHas_answer() {
        return has_answser;
    }

    public void setHas_answer(int has_answser) {
        this.has_answser = has_answser;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }
}
