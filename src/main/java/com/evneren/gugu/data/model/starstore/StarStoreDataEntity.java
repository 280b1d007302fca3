/*
 * The star store reply: the list of store items and the user's star counts, each returned as
 * parsed through its getter.
 */
package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StarStoreDataEntity {
    @SerializedName("shop_list")
    public List<StoreItemEntity> shopList;
    @SerializedName("user_info")
    public UserStarInfoEntity userInfo;

    public List<StoreItemEntity> getShopList() {
        return shopList;
    }

    public UserStarInfoEntity getUserInfo() {
        return userInfo;
    }
}
