/*
 * Serializable gift-pack record holding display text, images, a link, discount data, a category
 * and purchase and new flags. Three values, discount_cost, res_type and tes_value, are stored as
 * strings but read and written as ints. The getters parse the stored text with
 * TypeParseUtil.parseInt, and the setters turn the int back into text with String.valueOf, so both
 * paths meet on the same field.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

public class ClothingGiftPackage implements Serializable {

    private String title;
    private String title_image;
    private String post_image;
    private String ip_title;
    private String link_url;
    /**
     * Kept as text: for example, setRes_type(1) stores "1", and getRes_type then parses it back to
     * 1.
     */
    private String res_type;
    private String tes_value;

    /**
     * The discount is a double, while discount_cost is text read as an int; the two are set
     * independently, and nothing here relates them.
     */
    private double discount;
    private int discount_type;
    private String discount_cost;

    private int category;
    private int has_purchased;
    private String giftpack_id;
    private int has_new;

    /**
     * 0不是新，1是新
     *
     * @return new flag
     */
    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    /**
     * 礼包Id-唯一
     *
     * @return id
     */
    public String getGiftpack_id() {
        return giftpack_id;
    }

    public void setGiftpack_id(String giftpack_id) {
        this.giftpack_id = giftpack_id;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Parses the stored text on every call, so a value set as an int round-trips through its
     * string form. What a missing or non-numeric value yields depends on TypeParseUtil.parseInt.
     */
    public int getDiscount_cost() {
        return TypeParseUtil.parseInt(discount_cost);
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = String.valueOf(discount_cost);
    }

    /**
     * 礼包分类
     *
     * @return type
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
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

    public String getPost_image() {
        return post_image;
    }

    public void setPost_image(String post_image) {
        this.post_image = post_image;
    }

    public String getIp_title() {
        return ip_title;
    }

    public void setIp_title(String ip_title) {
        this.ip_title = ip_title;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    /**
     * 图片封面类型
     * 0静态 1动态
     *
     * @return res type
     */
    public int getRes_type() {
        return TypeParseUtil.parseInt(res_type);
    }

    public void setRes_type(int res_type) {
        this.res_type = String.valueOf(res_type);
    }

    /**
     * 播放间隔
     * 动态间隔 秒
     *
     * @return seconds
     */
    public int getTes_value() {
        // Parsed the same way as getRes_type, so calling setTes_value(5) and then this getter
        // returns 5.
        return TypeParseUtil.parseInt(tes_value);
    }

    public void setTes_value(int tes_value) {
        this.tes_value = String.valueOf(tes_value);
    }

    public int getHas_purchased() {
        return has_purchased;
    }

    public void setHas_purchased(int has_purchased) {
        this.has_purchased = has_purchased;
    }
}
