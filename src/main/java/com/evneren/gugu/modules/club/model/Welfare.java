package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class Welfare implements Serializable {

    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_ONLY_ACT = 0;
    public static final int TYPE_ONLY_GOLD = 1;
    public static final int TYPE_ONLY_DIAMOND = 2;
    public static final int TYPE_ACT_GOLD = 3;
    public static final int TYPE_ACY_DIAMOND = 4;
    public static final int TYPE_HAS_BUY = 5;

    private String goods_id;
    private String goods_name;
    private String goods_desc;
    private String goods_image;
    private int active_consume;
    private int gold_consume;
    private int diamond_consume;
    private String refresh_time;
    private int able;

    private boolean isSelect;

    private CharSequence sortedPrice;

    public String getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public int getActive_consume() {
        return active_consume;
    }

    public void setActive_consume(int active_consume) {
        this.active_consume = active_consume;
    }

    public int getGold_consume() {
        return gold_consume;
    }

    public void setGold_consume(int gold_consume) {
        this.gold_consume = gold_consume;
    }

    public int getDiamond_consume() {
        return diamond_consume;
    }

    public void setDiamond_consume(int diamond_consume) {
        this.diamond_consume = diamond_consume;
    }

    public int getAble() {
        return able;
    }

    public void setAble(int able) {
        this.able = able;
    }

    public int getGoodsType() {
        if (getAble() == 1) {
            boolean isGoldZero = isZero(getGold_consume());
            boolean isDiamondZero = isZero(getDiamond_consume());
            boolean isActZero = isZero(getActive_consume());

            if (isGoldZero && isDiamondZero) {
                return TYPE_ONLY_ACT;
            } else if (isActZero && isGoldZero) {
                return TYPE_ONLY_DIAMOND;
            } else if (isActZero && isDiamondZero) {
                return TYPE_ONLY_GOLD;
            } else if (!isGoldZero) {
                return TYPE_ACT_GOLD;
            } else if (!isDiamondZero) {
                return TYPE_ACY_DIAMOND;
            } else {
                return TYPE_DEFAULT;
            }
        } else if (getAble() == 0) {
            return TYPE_HAS_BUY;
        } else {
            return TYPE_DEFAULT;
        }
    }

    public CharSequence getSortedPrice() {
        return sortedPrice;
    }

    public void setSortedPrice(CharSequence sortedPrice) {
        this.sortedPrice = sortedPrice;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    private boolean isZero(int a) {
        return a == 0;
    }
}
