/*
 * Describes one tier of the coin exchange: the coins given, its price in gems and in money, the
 * item id and icon, plus a select flag held only on the client. Values are stored as given, with
 * no checks.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 金币兑换档位
 */
public class CoinsChargeScale implements Serializable {

    // 金币数
    private int coins;
    // 所需钻石
    private int gems;
    // 所需人民币
    private int money;
    // 商品id, empty when paid with gems
    private String android_item;
    // 图标
    private String url;
    // 当前选中, not part of the response
    private boolean select;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getAndroid_item() {
        return android_item;
    }

    public void setAndroid_item(String android_item) {
        this.android_item = android_item;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Changes only this tier's flag; the flags of the other tiers are not touched here.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
