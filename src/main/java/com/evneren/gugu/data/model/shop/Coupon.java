/*
 * A coupon read from JSON: a description image, a resource type and a resource amount.
 */
package com.evneren.gugu.data.model.shop;

import com.google.gson.annotations.SerializedName;

public class Coupon {
    @SerializedName("desc_img")
    public String desc_img;
    @SerializedName("resource_type")
    public int resource_type;
    @SerializedName("resource_value")
    public int resource_value;

    /**
     * True only when no field was filled: no image and both numbers zero.
     */
    public boolean isNull() {
        return desc_img == null && resource_type == 0 && resource_value == 0;
    }
}
