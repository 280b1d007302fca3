/*
 * Holds one rewarder's profile and contribution totals as read by Gson, with a nested UserLevel
 * and a ChannelContribute under total. Every one of the nine fields has a getter; only is_rewarder
 * and user_id have setters.
 */
package com.evneren.gugu.data.model.channel;

import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;

public class ChannelRewarderInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("is_rewarder")
    public int is_rewarder;
    @SerializedName("is_vip")
    public int is_vip;
    @SerializedName("nickname")
    public String nickname;
    /**
     * Nested object read from the total key; it is null when the JSON leaves that key out, so
     * callers of getTotal must check it before reading the counts.
     */
    @SerializedName("total")
    public ChannelContribute total;
    @SerializedName("type")
    public int type;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("user_id")
    public String user_id;

    public String getAvatar() {
        return avatar;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public int getIs_rewarder() {
        return is_rewarder;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getNickname() {
        return nickname;
    }

    public ChannelContribute getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Both setters change this in-memory object only and send nothing anywhere.
     */
    public void setIs_rewarder(int is_rewarder) {
        this.is_rewarder = is_rewarder;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
