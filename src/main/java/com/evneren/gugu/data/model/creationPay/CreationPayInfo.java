/*
 * Gson fills this with what a paid creation shows before purchase. That includes title, intro,
 * image, author avatar and level, word and block counts, price and original price, discount type,
 * gem balance, purchase state and an alert title. blockCount is text, while wordCount is an int.
 */
package com.evneren.gugu.data.model.creationPay;

import com.google.gson.annotations.SerializedName;

public class CreationPayInfo {
    @SerializedName("active_info")
    public ActiveInfo activeInfo;
    @SerializedName("alert_title")
    public String alertTitle;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("block_count")
    public String blockCount;
    @SerializedName("discount_type")
    public int discountType;
    @SerializedName("gems")
    public int gems;
    @SerializedName("has_buy")
    public int hasBuy;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("image")
    public String image;
    @SerializedName("intro")
    public String intro;
    /**
     * Both prices are ints. Nothing here compares them or computes a discount; that is left to
     * callers.
     */
    @SerializedName("original_price")
    public int originalPrice;
    @SerializedName("price")
    public int price;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("word_count")
    public int wordCount;

    /**
     * The period in which opening VIP makes the whole book free, as shown text.
     */
    public static class ActiveInfo {
        @SerializedName("start")
        public String start;
        @SerializedName("end")
        public String end;
    }
}
