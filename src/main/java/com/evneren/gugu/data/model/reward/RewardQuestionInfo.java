/*
 * A reward question with the asker's nickname, its description, reward amounts, remaining time and
 * status, read through getters only. Field types follow the JSON: accept_value is an int, while
 * exp_value and remaining_time are strings.
 */
package com.evneren.gugu.data.model.reward;

import com.google.gson.annotations.SerializedName;

public class RewardQuestionInfo {
    /**
     * accept_value and reward_type use the same keys as in ComicsReward but are typed int here.
     * Values taken from the two models need a conversion before they can be compared.
     */
    @SerializedName("accept_value")
    public int accept_value;
    @SerializedName("exp_value")
    public String exp_value;
    /**
     * has_answer and status are int codes, and an absent key reads as 0.
     */
    @SerializedName("has_answer")
    public int has_answer;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("question_desc")
    public String question_desc;
    @SerializedName("remaining_time")
    public String remaining_time;
    @SerializedName("reward_question_id")
    public String reward_question_id;
    @SerializedName("reward_type")
    public int reward_type;
    @SerializedName("status")
    public int status;

    public int getAccept_value() {
        return accept_value;
    }

    public String getExp_value() {
        return exp_value;
    }

    public int getHas_answer() {
        return has_answer;
    }

    public String getNickname() {
        return nickname;
    }

    public String getQuestion_desc() {
        return question_desc;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public String getReward_question_id() {
        return reward_question_id;
    }

    public int getReward_type() {
        return reward_type;
    }

    public int getStatus() {
        return status;
    }
}
