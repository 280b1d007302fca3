package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

public class UserAsset {
    @SerializedName("active")
    public int active;
    @SerializedName("cloth_ticket")
    public int clothTicket;
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;

    public int getActive() {
        return active;
    }

    public int getClothTicket() {
        return clothTicket;
    }

    public int getCoins() {
        return coins;
    }

    public int getGems() {
        return gems;
    }
}
