/*
 * A comic reward entry with its accepted value, reward type and show time, all kept as strings, so
 * callers parse them when they need numbers.
 */
package com.evneren.gugu.data.model.reward;

import com.google.gson.annotations.SerializedName;

public class ComicsReward {
    @SerializedName("accept_value")
    public String accept_value;
    @SerializedName("reward_type")
    public String reward_type;
    @SerializedName("show_time")
    public String show_time;

    public String getAccept_value() {
        return accept_value;
    }

    public String getReward_type() {
        return reward_type;
    }

    public String getShow_time() {
        return show_time;
    }
}
