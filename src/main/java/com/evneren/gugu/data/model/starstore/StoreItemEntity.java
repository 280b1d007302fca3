package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;

public class StoreItemEntity {
    @SerializedName("cost_star_num")
    public boolean costStarNum;
    @SerializedName("goods_id")
    public String goodsId;
    @SerializedName("resource_type")
    public int resourceType;
    @SerializedName("resource_value")
    public boolean resourceValue;
    @SerializedName("status")
    public int status;

    public boolean getCostStarNum() {
        return costStarNum;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public boolean getResourceValue() {
        return resourceValue;
    }

    public int getStatus() {
        return status;
    }
}
