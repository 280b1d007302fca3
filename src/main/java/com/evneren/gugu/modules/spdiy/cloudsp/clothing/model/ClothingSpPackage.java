/*
 * Models a clothing package with display, purchase, pricing and selection fields plus a list of
 * ClothingAction entries. Gender, price and discount_cost are stored as strings and exposed as
 * ints. Their getters parse with TypeParseUtil.parseInt and their setters store String.valueOf.
 * Every other field is read and written directly. The class holds state only: each method is a
 * getter or a setter.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;
import java.util.List;

public class ClothingSpPackage implements Serializable {
    private String id;//套装ID
    private String title;//套装标题
    private String title_thumb;//套装缩略图URL
    private String desc_img;//套装详情图
    /**
     * has_new and is_new are separate fields with separate accessors; setting one leaves the other
     * unchanged.
     */
    private int has_new;//是否为新商品

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public String getDesc_img() {
        return desc_img;
    }

    public void setDesc_img(String desc_img) {
        this.desc_img = desc_img;
    }

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public int getGender() {
        // Parsed from the stored string on each call; setGender(1) stores "1", male by the field's
        // comment.
        return TypeParseUtil.parseInt(gender);
    }

    public void setGender(int gender) {
        this.gender = String.valueOf(gender);
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getPrice() {
        return TypeParseUtil.parseInt(price);
    }

    public void setPrice(int price) {
        this.price = String.valueOf(price);
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getDiscount_cost() {
        return TypeParseUtil.parseInt(discount_cost);
    }

    public void setDiscount_cost(int discount_cost) {
        this.discount_cost = String.valueOf(discount_cost);
    }

    /**
     * A plain int, unlike the string-backed discount_cost beside it.
     */
    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    private String gender;//性别 1男2女

    private int category;//所属category_id

    private int has_buy;//是否购买 0否 1是

    private String price;//原价

    private int is_new;//是否为新套装 0 否 1 是

    private double discount;//折扣(VIP)

    private String discount_cost;//特价

    private int discount_type;//折扣类型

    private boolean isSelect;//是否Select

    private List<ClothingAction> actionList;

    /**
     * A plain int, where ClothingSetPackage keeps its price type as a string.
     */
    private int price_type;

    /**
     * Private with accessors here, while ClothingPackage exposes its ticket_price as a public
     * field.
     */
    private int ticket_price;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List<ClothingAction> getActionList() {
        return actionList;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getActionList.
     */
    public void setActionList(List<ClothingAction> actionList) {
        this.actionList = actionList;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    public int getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(int ticket_price) {
        this.ticket_price = ticket_price;
    }
}
