package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class WealthInfo {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;

    public WealthInfo() {
    }

    /**
     * Gems come first, then coins, as the callers pass them.
     */
    public WealthInfo(int gems, int coins) {
        this.gems = gems;
        this.coins = coins;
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
