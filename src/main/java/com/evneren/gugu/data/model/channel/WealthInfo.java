package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class WealthInfo {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;

    public WealthInfo() {
    }
    public WealthInfo(int value, int value1) {
        // MANUAL
    }

    public int getCoins() {
        return coins;
    }

    public int getGems() {
        return gems;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }
}
