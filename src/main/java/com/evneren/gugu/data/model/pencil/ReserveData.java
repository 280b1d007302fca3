/*
 * Serializable Gson model for one reserve entry: its costs, price type, status, time limit, images
 * and time text. It has no getters, so callers read the public fields, and every field is a
 * primitive or a String.
 */
package com.evneren.gugu.data.model.pencil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReserveData implements Serializable {
    /**
     * Both costs are ints, so a JSON value with a fractional part fails to parse.
     */
    @SerializedName("discount_cost")
    public int discount_cost;
    @SerializedName("original_cost")
    public int original_cost;
    @SerializedName("package_name")
    public String package_name;
    @SerializedName("price_type")
    public int price_type;
    @SerializedName("reserve_id")
    public String reserve_id;
    @SerializedName("reserve_img")
    public String reserve_img;
    @SerializedName("reserve_status")
    public int reserve_status;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("time_desc")
    public String time_desc;
    @SerializedName("time_limit")
    public int time_limit;
}
