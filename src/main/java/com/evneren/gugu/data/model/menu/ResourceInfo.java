/*
 * Gson model for a resource entry whose fields accept several JSON key names. It carries pricing,
 * purchase and novelty flags, a list of atoms, and a nested default resource of type T read from
 * storyboard_direction_default_res.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceInfo<T extends ResourceInfo> {
    @SerializedName(value = "res_id", alternate = {"direction_id", "set_id"})
    public String id;
    @SerializedName(value = "name", alternate = {"title", "set_title"})
    public String name;
    @SerializedName(value = "thumbnail", alternate = {"title_thumb", "set_title_thumb", "title_image"})
    public String thumbnail;
    @SerializedName("has_new")
    public int    hasNew;
    @SerializedName("has_buy")
    public int    hasBuy;
    /**
     * 价格
     */
    @SerializedName("price")
    public int price;
    /**
     * 价格类型 (1：钻石，2：积分，3：限时免费)
     */
    @SerializedName("set_price_type")
    public int priceType;
    @SerializedName("discount_type")
    public int discountType;
    @SerializedName("discount")
    public double discount;
    @SerializedName("discount_cost")
    public int discountPrice;
    @SerializedName("resatom_list")
    public List<ResourceInfoAtom> list;
    @SerializedName(value = "resatom_num", alternate = {"set_count", "res_count"})
    public int childrenCount;
    @SerializedName("storyboard_direction_default_res")
    public T obj;

    /**
     * 设置的性别
     */
    @SerializedName("set_sex")
    public int sex;

    /**
     * 资源类型 (4: 超级资源)
     */
    @SerializedName("block_size")
    public int blockSize;

    /**
     * Only a blockSize of exactly 4 counts; any other value returns false, including the default 0
     * when the key is missing.
     */
    public boolean isVrResource() {
        return blockSize == 4;
    }

    public ResourceInfo() {
    }

    /**
     * Sets only id, name and thumbnail; every numeric field stays 0, and list and obj stay null.
     */
    public ResourceInfo(String id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
