/*
 * Gson model of one diamond charge option: a gem amount, money as an int, a url and the item
 * string from "android_item".
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class DiamondChargeScale {
    @SerializedName("android_item")
    public String androidItem;
    @SerializedName("gems")
    public int gems;
    @SerializedName("money")
    public int money;
    @SerializedName("url")
    public String url;
    /**
     * Also read from JSON, but setSelect is this class's only setter, so callers can change which
     * option is marked selected after parsing.
     */
    @SerializedName("select")
    public boolean select;

    public String getAndroidItem() {
        return androidItem;
    }

    public int getGems() {
        return gems;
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
