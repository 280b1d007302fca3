/*
 * Serializable price option for a VIP plan, read from JSON. It holds a tag, a duration in days, a
 * price, paired type/value fields for resources given back and gained, cloth tickets, and the
 * image and layout used to show the option. Every field is private behind a plain getter and
 * setter, and isSelect adds a selection flag next to the server data.
 */
package com.evneren.gugu.data.model.vip;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipPrice implements Serializable {

    /**
     * Keeps previously serialized instances loadable after the class changes; a different value
     * makes that earlier data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5440904060844424012L;

    @SerializedName("vip_tag")
    private String vipTag;
    @SerializedName("days")
    private int days;
    /**
     * price is a double, so amounts like 0.1 are held inexactly; round or format before showing or
     * comparing them.
     */
    @SerializedName("price")
    private double price;
    @SerializedName("back_res_type")
    private int backResType;
    @SerializedName("back_res_value")
    private int backResValue;
    @SerializedName("gain_res_type")
    private int gainResType;
    @SerializedName("gain_res_value")
    private int gainResValue;
    @SerializedName("cloth_tickets")
    private int clothTickets;
    // 展示图
    @SerializedName("present_img")
    private String presentImg;
    // 封面图类型 1组合+文字 2组合 3文字
    @SerializedName("display_type")
    private int displayType;

    /**
     * Not annotated and not transient, so Gson still maps it under the key isSelect, and Java
     * serialization carries it along with the server fields.
     */
    private boolean isSelect;

    public String getVipTag() {
        return vipTag;
    }

    public void setVipTag(String vipTag) {
        this.vipTag = vipTag;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBackResType() {
        return backResType;
    }

    public void setBackResType(int backResType) {
        this.backResType = backResType;
    }

    public int getBackResValue() {
        return backResValue;
    }

    public void setBackResValue(int backResValue) {
        this.backResValue = backResValue;
    }

    public int getGainResType() {
        return gainResType;
    }

    public void setGainResType(int gainResType) {
        this.gainResType = gainResType;
    }

    public int getGainResValue() {
        return gainResValue;
    }

    public void setGainResValue(int gainResValue) {
        this.gainResValue = gainResValue;
    }

    public int getClothTickets() {
        return clothTickets;
    }

    public void setClothTickets(int clothTickets) {
        this.clothTickets = clothTickets;
    }

    public String getPresentImg() {
        return presentImg;
    }

    public void setPresentImg(String presentImg) {
        this.presentImg = presentImg;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
