/*
 * Gson model of one charge option, with getters for the fields read from JSON and one mutable
 * select flag.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class WealthChargeScale {
    @SerializedName("android_item")
    public String androidItem;
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;
    @SerializedName("gold_gems")
    public float goldGems;
    @SerializedName("money")
    public int money;
    @SerializedName("url")
    public String url;
    /**
     * Read from JSON like the others, but setSelect can overwrite it after parsing. Nothing in
     * this class keeps only one option of a list selected.
     */
    @SerializedName("select")
    public boolean select;

    public String getAndroidItem() {
        return androidItem;
    }

    public int getCoins() {
        return coins;
    }

    public int getGems() {
        return gems;
    }

    public float getGoldGems() {
        return goldGems;
    }

    public int getMoney() {
        return money;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
