/*
 * Describes a clothing package offer, filled by Gson from JSON: its discount, price, purchase
 * flag, sex, and the list of actions it bundles. It carries no logic and, unlike the item model,
 * is neither Parcelable nor Serializable.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClothingSpPackage {

    @SerializedName("id") public String id;
    @SerializedName("discount_type") public int discountType;
    @SerializedName("discount") public String discount;
    @SerializedName("category") public String categoryId;
    @SerializedName("title") public String title;
    @SerializedName("title_thumb") public String titleImg;
    @SerializedName("price") public int price;
    @SerializedName("price_type") public int priceType;
    @SerializedName("has_buy") public int hasBuy;
    @SerializedName("sex") public int sex;
    @SerializedName("discount_cost") public int discountCost;
    @SerializedName("ticket_price") public int ticketPrice;
    @SerializedName("actionList") public List<ClothingAction> actionList;
}
