/*
 * Carries one clothing package in the shape that ClothingPackage.conversionModel reads. Four
 * fields, price, sex, discount_cost and currency, are stored as strings while their accessors take
 * and return ints. Each of those getters parses with TypeParseUtil.parseInt, and each setter
 * stores String.valueOf, so setPrice(150) keeps "150".
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

/**
 * group:云锁屏
 * desc:Model 表示ClothingQPackage
 */

public class ClothingQPackage implements Serializable{
    private String package_id;
    private int category_id;
    private String name;
    private String thumbnail;
    private String desc_img;
    private String price;
    private String sex;
    /**
     * 是否购买 0否 1是
     */
    private int is_buy;
    /**
     * 是否为新上架商品 0 否 1 是
     */
    private int is_new;
    /**
     * 折扣
     */
    private int discount;
    /**
     * 特价
     */
    private String discount_cost;
    /**
     * 是否Select
     */
    private boolean isSelect;

    /**
     * 货币ID，默认为2
     */
    private String currency = "2";

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDesc_img() {
        return desc_img;
    }

    public void setDesc_img(String desc_img) {
        this.desc_img = desc_img;
    }

    public int getPrice() {
        // Parsed on every call rather than cached, so the next read reflects whatever string was
        // last stored.
        return TypeParseUtil.parseInt(price);
    }

    public void setPrice(int price) {
        this.price = String.valueOf(price);
    }

    public int getSex() {
        return TypeParseUtil.parseInt(sex);
    }

    public void setSex(int sex) {
        this.sex = String.valueOf(sex);
    }

    public int getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    /**
     * Plain int here, while ClothingPackage keeps a double discount; conversionModel does not copy
     * this value.
     */
    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount_cost() {
        return TypeParseUtil.parseInt(discount_cost);
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = String.valueOf(discount_cost);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getCurrency() {
        // Until setCurrency runs, this parses the field's initial "2", and conversionModel passes
        // that result on to ClothingPackage.currency.
        return TypeParseUtil.parseInt(currency);
    }

    public void setCurrency(int currency) {
        this.currency = String.valueOf(currency);
    }
}
