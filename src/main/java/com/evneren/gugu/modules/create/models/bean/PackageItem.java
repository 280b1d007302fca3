/*
 * Holds what an outfit package needs for its price tag and buy state: its ids, title and image,
 * whether it is owned, the currency and the cost after discount.
 */
package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;

/**
 * One outfit package of a suit, with its price.
 */
public class PackageItem implements Serializable {

    // 装扮包id
    private String package_id;
    // 分类id
    private String category_id;
    /**
     * The title and the title_image have no notes of their own and are held exactly as set.
     */
    private String title;
    private String title_image;
    // 1 已购买
    private int has_purchased;
    // 1 钻石 else 金币
    private int res_type;
    // 折后价
    private int discount_cost;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    /**
     * Only 1 counts as purchased. Any other value, including the default 0 of a fresh instance,
     * means not bought.
     */
    public int getHas_purchased() {
        return has_purchased;
    }

    public void setHas_purchased(int has_purchased) {
        this.has_purchased = has_purchased;
    }

    /**
     * A value of 1 selects diamonds. Every other value, 0 included, means gold coins, so an unset
     * currency reads as coins.
     */
    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    /**
     * This is the cost after discount, counted in the currency that res_type selects. For example,
     * res_type 1 with discount_cost 30 is a price of 30 diamonds.
     */
    public int getDiscount_cost() {
        return discount_cost;
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = discount_cost;
    }
}
