/*
 * Serializable reply for the category request in ClothingApi, holding two separate tab lists, the
 * user's assets and a buy-all block, each with a plain getter and setter. The list elements are
 * the ClothingTab imported from the data.model.clothing package.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.clothing.ClothingTab;

import java.io.Serializable;
import java.util.List;

public class ClothingTabResult implements Serializable {
    /**
     * The spdiy and cloud lists are kept apart; no getter merges them, and each stays null unless
     * set.
     */
    private List<ClothingTab> spdiy_category_list;
    private List<ClothingTab> cloud_category_list;
    private Asset assets;
    private BuyAllInfo buy_all_block;

    public List<ClothingTab> getSpdiy_category_list() {
        return spdiy_category_list;
    }

    public void setSpdiy_category_list(List<ClothingTab> spdiy_category_list) {
        this.spdiy_category_list = spdiy_category_list;
    }

    public List<ClothingTab> getCloud_category_list() {
        return cloud_category_list;
    }

    public void setCloud_category_list(List<ClothingTab> cloud_category_list) {
        this.cloud_category_list = cloud_category_list;
    }

    public Asset getAssets() {
        return assets;
    }

    public void setAssets(Asset assets) {
        this.assets = assets;
    }

    public BuyAllInfo getBuy_all_block() {
        return buy_all_block;
    }

    public void setBuy_all_block(BuyAllInfo buy_all_block) {
        this.buy_all_block = buy_all_block;
    }
}
