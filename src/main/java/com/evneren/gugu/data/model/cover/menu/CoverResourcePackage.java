/*
 * Gson fills this with one cover resource package: author, name, thumbnail, item total, price,
 * price type and purchase state. hasBuy is an int, while free, shouldAutoBuy and shouldBuy are
 * booleans read through is-getters.
 */
package com.evneren.gugu.data.model.cover.menu;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class CoverResourcePackage {
    @SerializedName("author_user")
    public User authorUser;
    @SerializedName("has_buy")
    public int hasBuy;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;
    @SerializedName("price_type")
    public int priceType;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("total")
    public int total;
    @SerializedName("free")
    public boolean free;
    /**
     * shouldAutoBuy and shouldBuy are separate JSON flags; nothing here derives either one from
     * the other or from the price.
     */
    @SerializedName("should_auto_buy")
    public boolean shouldAutoBuy;
    @SerializedName("should_buy")
    public boolean shouldBuy;

    public boolean isFree() {
        return free;
    }

    public boolean isShouldAutoBuy() {
        return shouldAutoBuy;
    }

    public boolean isShouldBuy() {
        return shouldBuy;
    }
}
