/*
 * Bundles the clothing category response, with each part parsed by Gson: the user's assets, the
 * buy-all block, and the list of cloud category tabs.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.user.UserAsset;

import java.io.Serializable;
import java.util.List;

public class ClothingTabResult implements Serializable {
    @SerializedName("assets") public UserAsset assets;

    @SerializedName("buy_all_block") public BuyAllInfo buyAllBlock;

    @SerializedName("cloud_category_list") public List<ClothingTab> cloudCategoryList;
}
