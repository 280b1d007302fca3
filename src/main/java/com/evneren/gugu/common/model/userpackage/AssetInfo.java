/*
 * Serializable set of asset values in which gems and all three coin amounts are kept as Strings,
 * so callers must parse them before doing arithmetic.
 */
package com.evneren.gugu.common.model.userpackage;

import java.io.Serializable;

public class AssetInfo implements Serializable {

	private String gems;
	private String my_coin;
	private String total_coin;
	private String surplus_coin;
	/**
	 * has_special has a getter but no setter, so only deserialization or reflection can change it.
	 */
	private int has_special;


	public String getGems() {
		return gems;
	}

	public void setGems(String gems) {
		this.gems = gems;
	}

	public String getMy_coin() {
		return my_coin;
	}

	public void setMy_coin(String my_coin) {
		this.my_coin = my_coin;
	}

	public String getTotal_coin() {
		return total_coin;
	}

	public void setTotal_coin(String total_coin) {
		this.total_coin = total_coin;
	}

	public String getSurplus_coin() {
		return surplus_coin;
	}

	public void setSurplus_coin(String surplus_coin) {
		this.surplus_coin = surplus_coin;
	}

	public int getHas_special() {
		return has_special;
	}
}
