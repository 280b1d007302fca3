/*
 * Holds one player's rank, group and gift figures as plain mutable fields, each with a getter and
 * setter pair and no checks or computed values; until set, every int reads 0 and group_name reads
 * null.
 */
package com.evneren.gugu.modules.serials.domain;

public class RewardInfo {

    /**
     * Stored exactly as given: a 0 here cannot be told apart from a value that was never set,
     * since there is no separate flag.
     */
    private int my_rank;
    private int group_id;
    private String group_name;
    private int total_gift_coins;
    private int total_gift_gems;
    private int my_gift_coins;
    private int my_gift_gems;
    private int my_gift_point;
    /**
     * Both exchange rates are whole numbers, so a fractional rate cannot be held in this object.
     */
    private int coins_exchange_rate;
    private int gems_exchange_rate;

    public int getMy_rank() {
        return my_rank;
    }

    public void setMy_rank(int my_rank) {
        this.my_rank = my_rank;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getTotal_gift_coins() {
        return total_gift_coins;
    }

    public void setTotal_gift_coins(int total_gift_coins) {
        this.total_gift_coins = total_gift_coins;
    }

    public int getTotal_gift_gems() {
        return total_gift_gems;
    }

    public void setTotal_gift_gems(int total_gift_gems) {
        this.total_gift_gems = total_gift_gems;
    }

    public int getMy_gift_coins() {
        return my_gift_coins;
    }

    public void setMy_gift_coins(int my_gift_coins) {
        this.my_gift_coins = my_gift_coins;
    }

    public int getMy_gift_gems() {
        return my_gift_gems;
    }

    public void setMy_gift_gems(int my_gift_gems) {
        this.my_gift_gems = my_gift_gems;
    }

    public int getMy_gift_point() {
        return my_gift_point;
    }

    public void setMy_gift_point(int my_gift_point) {
        this.my_gift_point = my_gift_point;
    }

    public int getCoins_exchange_rate() {
        return coins_exchange_rate;
    }

    public void setCoins_exchange_rate(int coins_exchange_rate) {
        this.coins_exchange_rate = coins_exchange_rate;
    }

    public int getGems_exchange_rate() {
        return gems_exchange_rate;
    }

    public void setGems_exchange_rate(int gems_exchange_rate) {
        this.gems_exchange_rate = gems_exchange_rate;
    }
}
