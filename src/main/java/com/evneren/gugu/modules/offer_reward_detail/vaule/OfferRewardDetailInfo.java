/*
 * Holds the details of one reward question: id, description, duration, status, remaining time,
 * reward and experience values, the top flag and the accepted value. Everything is set through the
 * constructor. Only status and remaining_time have setters, so they are the only fields that can
 * change after creation. It marks no getter @Bindable and never notifies, so it is read as a plain
 * value.
 */
package com.evneren.gugu.modules.offer_reward_detail.vaule;

import android.databinding.BaseObservable;

public class OfferRewardDetailInfo extends BaseObservable {

    private int reward_question_id;
    private String question_desc;
    private int duration;
    private int status;
    private String remaining_time;
    private int reward_id;
    private int reward_type;
    private String reward_value;
    private int exp_value;
    private int is_top;
    private String accept_value;

    public OfferRewardDetailInfo(int reward_question_id, String question_desc, int duration, int status, String remaining_time, int reward_id, int reward_type, String reward_value, int exp_value, int is_top, String accept_value) {
        this.reward_question_id = reward_question_id;
        this.question_desc = question_desc;
        this.duration = duration;
        this.status = status;
        this.remaining_time = remaining_time;
        this.reward_id = reward_id;
        this.reward_type = reward_type;
        this.reward_value = reward_value;
        this.exp_value = exp_value;
        this.is_top = is_top;
        this.accept_value = accept_value;
    }

    public int getReward_question_id() {
        return reward_question_id;
    }

    public String getQuestion_desc() {
        return question_desc;
    }

    public int getDuration() {
        return duration;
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

    public int getReward_type() {
        return reward_type;
    }

    /**
     * Prefixes the stored text with "x" for display, e.g. reward_value "20" returns "x20"; a null
     * value yields "xnull" through Java string concatenation.
     */
    public String getReward_value() {
        return "x" + reward_value;
    }

    public int getExp_value() {
        return exp_value;
    }

    public int getIs_top() {
        return is_top;
    }

    /**
     * Uses the same "x" prefix as getReward_value, e.g. "5" becomes "x5".
     */
    public String getAccept_value() {
        return "x" + accept_value;
    }
}
