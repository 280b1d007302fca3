/*
 * Carries the result of one lottery draw: the drawn reward index, the won asset, and the free-draw
 * and paid-draw counters. All of them are plain fields behind getters and setters, with no checks
 * and no derived values.
 */
package com.evneren.gugu.modules.lottery.data;

/**
 * 抽奖信息
 */
public class LotteryData {
    /**
     * Free-form type label that nothing in this class reads or checks.
     */
    private String type;
    /**
     * code":200,"msg":"","success":true
     */
    private Boolean success;
    /**
     * 表示抽中奖励的下标，-1表示该次没有奖励
     */
    private int number;
    /**
     * 是否是免费抽（1是，0代表已经抽过了）
     */
    private int isFreeGame;
    /**
     *           "asset_type": "Coin",
     "asset_num": "200"
     */
    private AssetData asset;
    /**
     * 可免费抽的时间（为0代表可以免费抽）
     */
    private int lty_free_time;
    /**
     * 当前为第几次收费抽奖
     */
    private int lty_pay_time;
    /**
     * 再下次抽奖所需的支付金额
     */
    private int lty_nxt_coin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the boxed flag as stored, so it is null until setSuccess is called, and unboxing it
     * in a condition would then throw.
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getIsFreeGame() {
        return isFreeGame;
    }

    public void setIsFreeGame(int isFreeGame) {
        this.isFreeGame = isFreeGame;
    }

    /**
     * Returns the held AssetData reference itself, so changes made through it show up in this
     * object.
     */
    public AssetData getAsset() {
        return asset;
    }

    public void setAsset(AssetData asset) {
        this.asset = asset;
    }

    public int getLty_free_time() {
        return lty_free_time;
    }

    public void setLty_free_time(int lty_free_time) {
        this.lty_free_time = lty_free_time;
    }

    public int getLty_pay_time() {
        return lty_pay_time;
    }

    public void setLty_pay_time(int lty_pay_time) {
        this.lty_pay_time = lty_pay_time;
    }

    public int getLty_nxt_coin() {
        return lty_nxt_coin;
    }

    public void setLty_nxt_coin(int lty_nxt_coin) {
        this.lty_nxt_coin = lty_nxt_coin;
    }


}
