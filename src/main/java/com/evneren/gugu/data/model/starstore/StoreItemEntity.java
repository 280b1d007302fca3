/*
 * One store item: its goods id, the star cost as an int, the resource type and value it refers to,
 * and a status code. It has getters only, and an absent key reads 0 or null.
 */
package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;

public class StoreItemEntity {
    @SerializedName("cost_star_num")
    public int costStarNum;
    @SerializedName("goods_id")
    public String goodsId;
    @SerializedName("resource_type")
    public int resourceType;
    @SerializedName("resource_value")
    public int resourceValue;
    @SerializedName("status")
    public int status;

    public int getCostStarNum() {
        return costStarNum;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getResourceValue() {
        return resourceValue;
    }

    public int getStatus() {
        return status;
    }
}
