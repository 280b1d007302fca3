/*
 * Gson fills this with one gift: id, title, image, message, price and currency type, plus a
 * selection flag that callers can change through the public field.
 */
package com.evneren.gugu.data.model.gift;

import com.evneren.gugu.data.model.menu.CurrencyType;
import com.google.gson.annotations.SerializedName;

public class GiftItem {
    @SerializedName("_is_select")
    public boolean _isSelect;
    @SerializedName("currency_type")
    public CurrencyType currencyType;
    @SerializedName("id")
    public String id;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("message")
    public String message;
    @SerializedName("price")
    public int price;
    @SerializedName("title")
    public String title;

    /**
     * Returns the code of the currency type. currencyType must be non-null, so call this only on
     * items whose JSON included currency_type.
     */
    public int getCurrency() {
        return currencyType.code;
    }

    /**
     * Returns the same value as id, under the name gift_id.
     */
    public String getGift_id() {
        return id;
    }
}
