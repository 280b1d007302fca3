/*
 * Holds one goods entry as Gson reads it: id, name, image and exchange description strings, plus
 * three separate int costs, active_consume, diamond_consume and gold_consume. Every field has a
 * getter, and is_exchange alone has a setter.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class ClubGoods {
    @SerializedName("active_consume")
    public int active_consume;
    @SerializedName("diamond_consume")
    public int diamond_consume;
    @SerializedName("exchange_desc")
    public String exchange_desc;
    @SerializedName("gold_consume")
    public int gold_consume;
    @SerializedName("goods_id")
    public String goods_id;
    @SerializedName("goods_image")
    public String goods_image;
    @SerializedName("goods_name")
    public String goods_name;
    @SerializedName("is_exchange")
    public int is_exchange;

    public int getActive_consume() {
        return active_consume;
    }

    public int getDiamond_consume() {
        return diamond_consume;
    }

    public String getExchange_desc() {
        return exchange_desc;
    }

    public int getGold_consume() {
        return gold_consume;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getIs_exchange() {
        return is_exchange;
    }

    /**
     * Changes only the in-memory value; nothing here stores or sends it.
     */
    public void setIs_exchange(int is_exchange) {
        this.is_exchange = is_exchange;
    }
}
