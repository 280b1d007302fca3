/*
 * Gson reads one row: avatar, user_id, user_name, identityLevel, and coins and gems as ints. There
 * are no setters, so the public fields hold whatever Gson set, with 0 or null for missing keys.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class RewardListData {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("user_name")
    public String user_name;

    public String getAvatar() {
        return avatar;
    }

    public int getCoins() {
        return coins;
    }

    public int getGems() {
        return gems;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }
}
