/*
 * Serializable holder for one reward question, with plain getters and setters that do no range
 * checks. duration and reward_id start at QUESTION_INIT_ID (-1) instead of 0, so they read -1
 * until their setters run. The STATUS_ and REWARD_TYPE_ constants list the values that status and
 * reward_type are compared against.
 */
package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;

public class RewardBean implements Serializable {

    /**
     * Sentinel -1. It is the starting value of duration and reward_id before any setter is called.
     */
    public final static int QUESTION_INIT_ID = -1;
    //发起悬赏 status
    public final static int STATUS_NO_PUBLISH = 0;
    public final static int STATUS_PUBLISHING = 1;
    public final static int STATUS_PUBLISH_FINISH = 2;

    //reward_type
    public final static int REWARD_TYPE_DIAMOND = 1;
    public final static int REWARD_TYPE_GOLD = 2;

    /**
     * Unlike reward_id and duration, this id starts at 0, not QUESTION_INIT_ID.
     */
    private int reward_question_id;
    private String question_desc;

    /**
     * Reads -1 (QUESTION_INIT_ID) until setDuration is called. duration_desc is a separate string
     * and is not derived from this value.
     */
    private int duration = QUESTION_INIT_ID;
    private String duration_desc;

    private int status;
    private String remaining_time;

    /**
     * Also starts at QUESTION_INIT_ID, so a bean whose id was never set reports -1, not 0.
     */
    private int reward_id = QUESTION_INIT_ID;

    private int reward_type;
    private int reward_value;

    private int exp_value;
    private int accept_value;

    public int getReward_question_id() {
        return reward_question_id;
    }

    public void setReward_question_id(int reward_question_id) {
        this.reward_question_id = reward_question_id;
    }

    public String getQuestion_desc() {
        return question_desc;
    }

    public void setQuestion_desc(String question_desc) {
        this.question_desc = question_desc;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public int getReward_id() {
        return reward_id;
    }

    public void setReward_id(int reward_id) {
        this.reward_id = reward_id;
    }

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public int getReward_value() {
        return reward_value;
    }

    public void setReward_value(int reward_value) {
        this.reward_value = reward_value;
    }

    public int getExp_value() {
        return exp_value;
    }

    public void setExp_value(int exp_value) {
        this.exp_value = exp_value;
    }

    public int getAccept_value() {
        return accept_value;
    }

    public void setAccept_value(int accept_value) {
        this.accept_value = accept_value;
    }

    public String getDuration_desc() {
        return duration_desc;
    }

    public void setDuration_desc(String duration_desc) {
        this.duration_desc = duration_desc;
    }
}
