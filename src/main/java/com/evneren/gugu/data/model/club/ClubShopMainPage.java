/*
 * Gson fills a UserAsset, a ClubGoods list and an is_gift int from the same-named JSON keys. Each
 * getter returns the live field, so changes to the returned list show in this object.
 */
package com.evneren.gugu.data.model.club;

import com.evneren.gugu.data.model.user.UserAsset;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ClubShopMainPage {
    @SerializedName("asset")
    public UserAsset asset;
    @SerializedName("goods_list")
    public List<ClubGoods> goods_list;
    @SerializedName("is_gift")
    public int is_gift;

    public UserAsset getAsset() {
        return asset;
    }

    public List<ClubGoods> getGoods_list() {
        return goods_list;
    }

    public int getIs_gift() {
        return is_gift;
    }
}
