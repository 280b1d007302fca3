/*
 * Gson model of one shop item on a user's home page: id, name, title image, jump url, and an int
 * price whose currency Gson reads into CurrencyType.
 */
package com.evneren.gugu.data.model.user.home;

import com.evneren.gugu.data.model.menu.CurrencyType;
import com.google.gson.annotations.SerializedName;

public class UserShopItem {
    @SerializedName("id")
    public String id;
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;
    @SerializedName("price_type")
    public CurrencyType priceType;
    @SerializedName("title_image_url")
    public String titleImageUrl;
}
