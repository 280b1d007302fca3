/*
 * Holds the data of one box as plain mutable fields, each with a getter and setter and no
 * validation or derived values. Because the class is Serializable, an instance can be put whole
 * into a Bundle or Intent extra.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 描述:    宝箱实体类
 */
public class BoxBean implements Serializable {
    private int box_id;
    private String name;
    private String image;
    /**
     * first_price is kept beside price, and nothing here chooses between them, so callers decide
     * which one applies.
     */
    private int first_price;
    private int price;
    private int gems;
    /**
     * is_first_buy, status and buy_then_clock are ints rather than booleans or enums, and nothing
     * here defines what each value means.
     */
    private int is_first_buy;
    /**
     * effective_date and expiry_date are stored as unparsed strings, so any comparison or
     * formatting is left to the caller.
     */
    private String effective_date;
    private int purchase_id;
    private String expiry_date;
    /**
     * clock_num has no range check and holds zero or a negative number if it is set that way.
     */
    private int clock_num;
    private int status;
    private String tag;
    private int buy_then_clock;

    public int getBox_id() {
        return box_id;
    }

    public void setBox_id(int box_id) {
        this.box_id = box_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getFirst_price() {
        return first_price;
    }

    public void setFirst_price(int first_price) {
        this.first_price = first_price;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getIs_first_buy() {
        return is_first_buy;
    }

    public void setIs_first_buy(int is_first_buy) {
        this.is_first_buy = is_first_buy;
    }

    public String getEffective_date() {
        return effective_date;
    }

    public void setEffective_date(String effective_date) {
        this.effective_date = effective_date;
    }

    public int getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public int getClock_num() {
        return clock_num;
    }

    public void setClock_num(int clock_num) {
        this.clock_num = clock_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getBuy_then_clock() {
        return buy_then_clock;
    }

    public void setBuy_then_clock(int buy_then_clock) {
        this.buy_then_clock = buy_then_clock;
    }
}
