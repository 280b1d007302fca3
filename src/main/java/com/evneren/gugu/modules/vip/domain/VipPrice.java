/*
 * A serializable bean for one VIP purchase option: its days, price, rebate, gained resource and
 * clothing-ticket count, plus a selection flag.
 */
package com.evneren.gugu.modules.vip.domain;

import java.io.Serializable;

public class VipPrice implements Serializable{

    /**
     * Carried as an opaque string; nothing in this class reads or checks it.
     */
    private String vip_tag;

    /**
     * 充值天数
     */
    private int days;

    /**
     * 价格
     */
    private int price;

    /**
     * 返利类型
     */
    private int back_res_type;

    /**
     * 返利数量
     */
    private int back_res_value;

    /**
     * 获得的资源类型
     */
    private int gain_res_type;

    /**
     * 获得的资源类型数量
     */
    private int gain_res_value;

    /**
     * 新获得的换装券数量
     */
    private int cloth_tickets;

    /**
     * 是否选中
     */
    private boolean isSelect;

    /**
     * The accessors below only read and write their fields, with no validation, so zero or
     * negative values pass through unchanged.
     */
    public String getVip_tag() {
        return vip_tag;
    }

    public void setVip_tag(String vip_tag) {
        this.vip_tag = vip_tag;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBack_res_type() {
        return back_res_type;
    }

    public void setBack_res_type(int back_res_type) {
        this.back_res_type = back_res_type;
    }

    public int getBack_res_value() {
        return back_res_value;
    }

    public void setBack_res_value(int back_res_value) {
        this.back_res_value = back_res_value;
    }

    public int getGain_res_type() {
        return gain_res_type;
    }

    public void setGain_res_type(int gain_res_type) {
        this.gain_res_type = gain_res_type;
    }

    public int getGain_res_value() {
        return gain_res_value;
    }

    public void setGain_res_value(int gain_res_value) {
        this.gain_res_value = gain_res_value;
    }

    public int getCloth_tickets() {
        return cloth_tickets;
    }

    public void setCloth_tickets(int cloth_tickets) {
        this.cloth_tickets = cloth_tickets;
    }

    /**
     * The selection flag is UI state, but it is not transient, so it is serialized along with the
     * pricing data.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
