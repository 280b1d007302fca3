/*
 * One priced item: name, thumbnail, an int cost and an int is_buy flag, both left at 0 when their
 * key is absent.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class SuitPriceInfo {
    @SerializedName("cost")
    public int cost;
    @SerializedName("is_buy")
    public int isBuy;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;
}
