/*
 * Plain holder for one lottery response: a type string, a success flag, a number, an AssetData
 * object and four int counters, each with a getter and setter. The int fields read 0 until set,
 * while the object fields read null.
 */
package com.evneren.gugu.lottery.data;

public class LotteryData {

	private String type;
	/**
	 * Boxed, so unlike the int fields it stays null until set; unboxing getSuccess() into a
	 * boolean before then throws a NullPointerException.
	 */
	private Boolean success;
	private int number;
	private int isFreeGame;
	private AssetData asset;
	private int lty_free_time;
	private int lty_pay_time;
	private int lty_nxt_coin;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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
